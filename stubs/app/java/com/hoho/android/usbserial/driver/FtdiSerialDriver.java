/*
 * Stand-in for the usb-serial-for-android library, which no registry reachable here serves: only
 * the members this app calls, written from its callers, doing the work on UsbDeviceConnection.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.io.IOException;

/**
 * FTDI USB-serial chips, such as the Shield board's: every IN packet starts with two modem status
 * bytes, which read() drops.
 */
public class FtdiSerialDriver extends CommonUsbSerialPort {

    private static final int REQTYPE_HOST_TO_DEVICE = 0x40; // vendor request
    private static final int SIO_SET_BAUD_RATE = 3;
    private static final int SIO_SET_DATA = 4;
    private static final int BAUD_CLOCK = 3000000;
    private static final int STATUS_LENGTH = 2;

    public FtdiSerialDriver(UsbDevice device) {
        super(device);
    }

    @Override
    public int read(byte[] dest, int timeout) throws IOException {
        byte[] packets = new byte[dest.length];
        int length = super.read(packets, timeout);
        int packetSize = mReadEndpoint.getMaxPacketSize();
        int read = 0;
        for (int packet = 0; packet < length; packet += packetSize) {
            int payload = Math.min(packetSize, length - packet) - STATUS_LENGTH;
            if (payload > 0) {
                System.arraycopy(packets, packet + STATUS_LENGTH, dest, read, payload);
                read += payload;
            }
        }
        return read;
    }

    /**
     * The baud rate as a divisor of the 3 MHz clock; the line as data bits, parity and stop bits
     * (0 = 1, 2 = 2) in one value.
     */
    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        int index = mDataInterface.getId() + 1;
        // Integer divisor only; the library also uses FTDI's fractional divisors.
        controlOut(REQTYPE_HOST_TO_DEVICE, SIO_SET_BAUD_RATE, BAUD_CLOCK / baudRate, index, null);
        // No 1.5 stop bits, which the library also sets.
        int lineValue = dataBits | (parity << 8) | ((stopBits == 2 ? 2 : 0) << 11);
        controlOut(REQTYPE_HOST_TO_DEVICE, SIO_SET_DATA, lineValue, index, null);
    }
}
