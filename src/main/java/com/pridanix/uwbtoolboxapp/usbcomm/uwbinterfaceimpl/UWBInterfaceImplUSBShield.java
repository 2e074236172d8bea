package com.pridanix.uwbtoolboxapp.usbcomm.uwbinterfaceimpl;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.FtdiSerialDriver;

/**
 * The Shield board's link: the Nordic board's TLV link over the Shield's FTDI USB-serial chip.
 */
public class UWBInterfaceImplUSBShield extends UWBInterfaceImplUSBNordic {

    public UWBInterfaceImplUSBShield(Context context) {
        // The UsbManager is fetched once, so finding the device and opening it go through the same
        // manager.
        this((UsbManager) context.getSystemService(Context.USB_SERVICE), context);
    }

    private UWBInterfaceImplUSBShield(UsbManager usbManager, Context context) {
        // With no Shield attached, the device handed on is null.
        super(usbManager, findShieldDevice(usbManager), context, FtdiSerialDriver.class);
    }

    /**
     * The first attached device with the Shield's vendor id.
     */
    private static UsbDevice findShieldDevice(UsbManager usbManager) {
        // With several Shield boards attached, the device list's iteration order decides which one
        // is used.
        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            if (usbDevice.getVendorId() == UWBInterfaceImplEnum.USB_VENDOR_ID_SHIELD.getValue()) {
                return usbDevice;
            }
        }
        return null;
    }
}
