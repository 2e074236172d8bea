/*
 * Declares an empty class with no fields or methods.
 */
package com.pridanix.uwbtoolboxapp.common;

public class Constants {
}
