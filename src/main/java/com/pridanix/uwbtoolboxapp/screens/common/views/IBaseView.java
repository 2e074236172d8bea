/*
 * Exposes a screen view's root Android view so it can be displayed.
 */
package com.pridanix.uwbtoolboxapp.screens.common.views;

import android.view.View;

public interface IBaseView {
    View getRootView();
}
