/*
 * Stand-in for the usb-serial-for-android library, which no registry reachable here serves: only
 * the members this app calls, written from its callers, doing the work on UsbDeviceConnection.
 */
package com.hoho.android.usbserial.driver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a vendor and product id pair to the driver class that serves it.
 */
public class ProbeTable {

    private final Map<List<Integer>, Class<? extends UsbSerialDriver>> mDrivers = new HashMap<>();

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        mDrivers.put(Arrays.asList(vendorId, productId), driverClass);
        return this;
    }

    public Class<? extends UsbSerialDriver> findDriver(int vendorId, int productId) {
        return mDrivers.get(Arrays.asList(vendorId, productId));
    }
}
