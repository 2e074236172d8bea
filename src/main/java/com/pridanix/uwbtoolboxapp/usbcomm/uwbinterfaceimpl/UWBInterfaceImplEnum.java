/*
 * Lists the USB vendor IDs of the supported UWB boards, and contains() tells whether a given
 * vendor ID matches any of the listed values.
 */
package com.pridanix.uwbtoolboxapp.usbcomm.uwbinterfaceimpl;

public enum UWBInterfaceImplEnum {
    USB_VENDOR_ID_SHIELD(0x0403),
    USB_VENDOR_ID_NORDIC(0x1366);

    private int value;

    private UWBInterfaceImplEnum(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }

    public static boolean contains(int code) {
        for (UWBInterfaceImplEnum c : UWBInterfaceImplEnum.values()) {
            if (c.getValue() == code) {
                return true;
            }
        }

        return false;
    }
}
