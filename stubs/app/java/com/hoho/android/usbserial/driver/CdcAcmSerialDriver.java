/*
 * Stand-in for the usb-serial-for-android library, which no registry reachable here serves: only
 * the members this app calls, written from its callers, doing the work on UsbDeviceConnection.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * USB CDC ACM (communication device class) serial devices, such as the Nordic board.
 */
public class CdcAcmSerialDriver implements UsbSerialDriver {

    private static final int USB_RT_ACM = 0x21; // class request, host to interface
    private static final int SET_LINE_CODING = 0x20;

    private final UsbDevice mDevice;
    private final UsbSerialPort mPort;

    public CdcAcmSerialDriver(UsbDevice device) {
        mDevice = device;
        mPort = new CdcAcmSerialPort(device);
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(mPort);
    }

    private static class CdcAcmSerialPort extends CommonUsbSerialPort {

        CdcAcmSerialPort(UsbDevice device) {
            super(device);
        }

        /**
         * SET_LINE_CODING: baud rate (4 bytes, little-endian), stop bits (0 = 1, 1 = 1.5,
         * 2 = 2), parity, data bits.
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            byte stopBitsCode = (byte) (stopBits == 2 ? 2 : 0);
            byte[] lineCoding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
                    (byte) (baudRate >> 24), stopBitsCode, (byte) parity, (byte) dataBits};
            controlOut(USB_RT_ACM, SET_LINE_CODING, 0, mDataInterface.getId(), lineCoding);
        }
    }
}
