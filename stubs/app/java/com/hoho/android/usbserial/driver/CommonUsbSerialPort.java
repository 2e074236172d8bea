/*
 * Stand-in for the usb-serial-for-android library, which no registry reachable here serves: only
 * the members this app calls, written from its callers, doing the work on UsbDeviceConnection.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The part every driver shares; the devices here have one port, which is the driver itself. The
 * first interface with a bulk IN and a bulk OUT endpoint carries the data, read and written with
 * bulk transfers.
 */
abstract class CommonUsbSerialPort implements UsbSerialDriver, UsbSerialPort {

    protected final UsbDevice mDevice;
    protected volatile UsbDeviceConnection mConnection;
    protected UsbInterface mDataInterface;
    protected UsbEndpoint mReadEndpoint;
    protected UsbEndpoint mWriteEndpoint;

    CommonUsbSerialPort(UsbDevice device) {
        mDevice = device;
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.<UsbSerialPort>singletonList(this);
    }

    /**
     * Claims only the data interface; the library's CDC ACM driver also claims the control
     * interface.
     */
    @Override
    public void open(UsbDeviceConnection connection) throws IOException {
        if (mConnection != null) {
            throw new IOException("Already open");
        }
        for (int i = 0; i < mDevice.getInterfaceCount() && mDataInterface == null; i++) {
            UsbInterface usbInterface = mDevice.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
            }
            if (in != null && out != null) {
                mDataInterface = usbInterface;
                mReadEndpoint = in;
                mWriteEndpoint = out;
            }
        }
        if (mDataInterface == null) {
            throw new IOException("No interface with bulk IN and OUT endpoints");
        }
        if (!connection.claimInterface(mDataInterface, true)) {
            throw new IOException("Could not claim the data interface");
        }
        mConnection = connection;
    }

    @Override
    public void close() throws IOException {
        UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            throw new IOException("Already closed");
        }
        mConnection = null;
        connection.releaseInterface(mDataInterface);
        connection.close();
    }

    @Override
    public boolean isOpen() {
        return mConnection != null;
    }

    @Override
    public int read(byte[] dest, int timeout) throws IOException {
        // A timed-out transfer (negative length) reads nothing.
        return Math.max(getOpenConnection().bulkTransfer(mReadEndpoint, dest, dest.length, timeout), 0);
    }

    @Override
    public void write(byte[] src, int timeout) throws IOException {
        UsbDeviceConnection connection = getOpenConnection();
        for (int offset = 0; offset < src.length; ) {
            int written = connection.bulkTransfer(mWriteEndpoint, src, offset, src.length - offset, timeout);
            // A plain IOException; the library throws SerialTimeoutException when the timeout runs
            // out.
            if (written <= 0) {
                throw new IOException("Error writing " + (src.length - offset) + " bytes at offset " + offset);
            }
            offset += written;
        }
    }

    protected void controlOut(int requestType, int request, int value, int index, byte[] data) throws IOException {
        int length = data == null ? 0 : data.length;
        if (getOpenConnection().controlTransfer(requestType, request, value, index, data, length, 5000) < 0) {
            throw new IOException("Control request " + request + " failed");
        }
    }

    private UsbDeviceConnection getOpenConnection() throws IOException {
        UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            throw new IOException("Connection closed");
        }
        return connection;
    }
}
