/*
 * Part of the UWB board stand-in (see UwbBoard): Robolectric's own UsbDeviceConnection shadow does
 * not simulate bulk IN transfers, so this shadow carries the app's transfers to and from the
 * board that was plugged in when the connection claimed its interface; once that board is
 * unplugged, a transfer waits out its timeout and fails. Registered in
 * src/test/resources/robolectric.properties.
 */
package com.pridanix.uwbtoolboxapp.boardstandin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(UsbDeviceConnection.class)
public class ShadowUwbBoardConnection {

    private UwbBoard mBoard;

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        mBoard = UwbBoard.getPluggedIn();
        return mBoard != null;
    }

    private boolean isBoardPluggedIn() {
        return mBoard != null && mBoard == UwbBoard.getPluggedIn();
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface usbInterface) {
        // Always true, without releasing anything.
        return true;
    }

    /**
     * Does nothing; Android's closes the device file.
     */
    @Implementation
    protected void close() {
    }

    /**
     * Line settings are taken as sent.
     */
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        return isBoardPluggedIn() ? length : -1;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (!isBoardPluggedIn()) {
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return -1;
        } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            return mBoard.hostWrite(buffer, offset, length);
        }
        return mBoard.hostRead(buffer, offset, length, timeout);
    }

    @Resetter
    public static void reset() {
        UwbBoard.reset();
    }
}
