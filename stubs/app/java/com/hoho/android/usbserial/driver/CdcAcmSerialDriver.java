/*
 * Stand-in for the usb-serial-for-android library, which no registry reachable here serves: only
 * the members this app calls, written from its callers, doing the work on UsbDeviceConnection.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.io.IOException;

/**
 * USB CDC ACM (communication device class) serial devices, such as the Nordic board.
 */
public class CdcAcmSerialDriver extends CommonUsbSerialPort {

    private static final int USB_RT_ACM = 0x21; // class request, host to interface
    private static final int SET_LINE_CODING = 0x20;

    public CdcAcmSerialDriver(UsbDevice device) {
        super(device);
    }

    /**
     * SET_LINE_CODING: baud rate (4 bytes, little-endian), stop bits (0 = 1, 1 = 1.5, 2 = 2),
     * parity, data bits.
     */
    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        // Only 2 is mapped; the library also maps 1.5 stop bits.
        byte stopBitsCode = (byte) (stopBits == 2 ? 2 : 0);
        byte[] lineCoding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
                (byte) (baudRate >> 24), stopBitsCode, (byte) parity, (byte) dataBits};
        controlOut(USB_RT_ACM, SET_LINE_CODING, 0, mDataInterface.getId(), lineCoding);
    }
}
