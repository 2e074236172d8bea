/*
 * Stand-in for the UWB board, a device this machine lacks; compiled with the tests and the start
 * command only. It attaches itself as a USB device (Nordic 0x1366 or Shield FTDI 0x0403, one
 * interface with a bulk IN and a bulk OUT endpoint) to Robolectric's UsbManager, sends Android's
 * attach, detach and permission broadcasts, answers the app's TLV commands from its state and
 * sends notifications computed from the tags a run places around it. ShadowUwbBoardConnection
 * carries the bytes.
 */
package com.pridanix.uwbtoolboxapp.boardstandin;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbManager;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public class UwbBoard {

    public static final int VENDOR_ID_NORDIC = 0x1366;
    public static final int VENDOR_ID_SHIELD = 0x0403;

    // The broadcast action of the PendingIntent the app hands to UsbManager.requestPermission
    private static final String ACTION_USB_PERMISSION = "com.pridanix.uwbtoolboxapp.usbcomm.USBManager.USB_REQUEST_PERMISSION";
    private static final int NOTIFICATION_INTERVAL_MSECS = 100;
    private static final int MAX_PACKET_SIZE = 64;
    private static final byte[] FTDI_MODEM_STATUS = {0x01, 0x60};

    // Protocol values, as the board firmware knows them
    private static final byte TYPE_APPLICATION = 0x01;
    private static final byte TYPE_BLE_UWB_SCAN = 0x02;
    private static final byte TYPE_NTF = 0x0A;
    public static final byte START_APPLICATION = 0x10;
    private static final byte STOP_APPLICATION = 0x11;
    public static final byte START_BLE_SCAN = 0x20;
    private static final byte STOP_BLE_SCAN = 0x21;
    private static final byte START_TRACK_DEVICE = 0x22;
    private static final byte STOP_TRACK_DEVICE = 0x23;
    private static final byte BLE_SCAN_DEVICE_NTF = (byte) 0xA1;
    private static final byte TRACK_DEVICE_NTF = (byte) 0xA2;
    private static final byte DISTANCE_ALERT_NTF = (byte) 0xA3;
    public static final byte APP_NONE = 0x00;
    public static final byte APP_TRACKER = 0x02;
    public static final byte APP_DISTANCE_ALERT = 0x03;

    private static volatile UwbBoard sPluggedIn;

    private static class Tag {
        final String mName;
        final byte[] mMac;
        final int mDistance;
        final int mAngle;

        Tag(String name, byte[] mac, int distance, int angle) {
            mName = name;
            mMac = mac;
            mDistance = distance;
            mAngle = angle;
        }
    }

    private final UsbDevice mDevice;
    private final Deque<byte[]> mToHost = new ArrayDeque<>();
    private final Map<String, Tag> mTags = new LinkedHashMap<>();
    private final Set<String> mWhitelist = new LinkedHashSet<>();
    private final Set<Byte> mRefusedCommands = new HashSet<>();
    private boolean mIsSilent = false;
    private byte mRunningApplication = APP_NONE;
    private boolean mIsScanning = false;
    private long mNextNotificationTime = 0;

    public UwbBoard(int vendorId) {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, MAX_PACKET_SIZE, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, MAX_PACKET_SIZE, 0);
        UsbInterface data = new UsbInterface(0, 0, "UWB serial", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "UWB board", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{data});
        mDevice = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, 0x0001, 0, 0, 0,
                "UWB board maker", "UWB board", "1.0", new UsbConfiguration[]{configuration}, "0001",
                false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    static UwbBoard getPluggedIn() {
        return sPluggedIn;
    }

    static void reset() {
        sPluggedIn = null;
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    /**
     * The board is plugged in already when the app looks for it; hasPermission: the user let the
     * app use it before.
     */
    public void plugIn(boolean hasPermission) {
        sPluggedIn = this;
        getUsbManager().addOrUpdateUsbDevice(mDevice, hasPermission);
    }

    /**
     * Plugs the board in while the app runs, with Android's attach broadcast.
     */
    public void attach(boolean hasPermission) {
        plugIn(hasPermission);
        sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
    }

    /**
     * Unplugs the board, with Android's detach broadcast; it loses its state with its power.
     */
    public synchronized void unplug() {
        sPluggedIn = null;
        getUsbManager().removeUsbDevice(mDevice);
        mRunningApplication = APP_NONE;
        mIsScanning = false;
        mWhitelist.clear();
        mToHost.clear();
        sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
    }

    /**
     * Plays the system's USB permission dialog, answered by the user.
     */
    public void answerPermission(boolean granted) {
        getUsbManager().addOrUpdateUsbDevice(mDevice, granted);
        sendBroadcast(new Intent(ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }

    /**
     * Places a tag (or moves one with the same MAC, 12 hex digits) around the board.
     */
    public synchronized void placeTag(String name, String mac, int distanceCm, int angleDegrees) {
        mTags.put(mac, new Tag(name, hexToBytes(mac), distanceCm, angleDegrees));
    }

    public synchronized void removeTag(String mac) {
        mTags.remove(mac);
    }

    /**
     * Commands of this subtype are answered with an error status from now on.
     */
    public synchronized void refuse(byte subType) {
        mRefusedCommands.add(subType);
    }

    public synchronized void accept(byte subType) {
        mRefusedCommands.remove(subType);
    }

    /**
     * A silent board reads the commands and answers none.
     */
    public synchronized void setSilent(boolean silent) {
        mIsSilent = silent;
    }

    public synchronized byte getRunningApplication() {
        return mRunningApplication;
    }

    public synchronized boolean isScanning() {
        return mIsScanning;
    }

    public synchronized Set<String> getWhitelist() {
        return new LinkedHashSet<>(mWhitelist);
    }

    /**
     * Raw bytes for the host, delivered in one IN transfer.
     */
    public synchronized void sendToHost(byte[] bytes) {
        mToHost.add(bytes.clone());
        notifyAll();
    }

    /**
     * An OUT transfer: one command frame, answered at once unless silent.
     */
    synchronized int hostWrite(byte[] buffer, int offset, int length) {
        if (length >= 4 && !mIsSilent) {
            byte type = buffer[offset];
            byte subType = buffer[offset + 3];
            byte[] value = Arrays.copyOfRange(buffer, offset + 4, offset + length);
            boolean done = !mRefusedCommands.contains(subType) && runCommand(type, subType, value);
            queueFrame(type, subType, new byte[]{0x00, (byte) (done ? 0x00 : 0x01)});
        }
        return length;
    }

    /**
     * An IN transfer: waits up to timeout for bytes for the host; the Shield's FTDI chip starts
     * each packet with two modem status bytes.
     */
    synchronized int hostRead(byte[] buffer, int offset, int length, int timeout) {
        long deadline = System.currentTimeMillis() + timeout;
        try {
            while (mToHost.isEmpty()) {
                long now = System.currentTimeMillis();
                if (now >= mNextNotificationTime) {
                    mNextNotificationTime = now + NOTIFICATION_INTERVAL_MSECS;
                    queueNotifications();
                } else if (now >= deadline) {
                    // Returns -1 on timeout; a real FTDI chip sends status-only packets meanwhile.
                    return -1;
                } else {
                    wait(Math.min(deadline, mNextNotificationTime) - now);
                }
            }
        } catch (InterruptedException e) {
            return -1;
        }
        boolean isFtdi = mDevice.getVendorId() == VENDOR_ID_SHIELD;
        int payloadSize = isFtdi ? MAX_PACKET_SIZE - FTDI_MODEM_STATUS.length : MAX_PACKET_SIZE;
        byte[] bytes = mToHost.poll();
        int taken = Math.min(bytes.length, isFtdi ? length / MAX_PACKET_SIZE * payloadSize : length);
        if (taken < bytes.length) {
            mToHost.addFirst(Arrays.copyOfRange(bytes, taken, bytes.length));
        }
        int written = 0;
        for (int from = 0; from < taken; from += payloadSize) {
            if (isFtdi) {
                System.arraycopy(FTDI_MODEM_STATUS, 0, buffer, offset + written, FTDI_MODEM_STATUS.length);
                written += FTDI_MODEM_STATUS.length;
            }
            int part = Math.min(payloadSize, taken - from);
            System.arraycopy(bytes, from, buffer, offset + written, part);
            written += part;
        }
        return written;
    }

    private boolean runCommand(byte type, byte subType, byte[] value) {
        if (type == TYPE_APPLICATION && value.length == 1) {
            if (subType == START_APPLICATION) {
                mRunningApplication = value[0];
                return true;
            } else if (subType == STOP_APPLICATION) {
                mRunningApplication = APP_NONE;
                return true;
            }
        } else if (type == TYPE_BLE_UWB_SCAN) {
            if (subType == START_BLE_SCAN || subType == STOP_BLE_SCAN) {
                mIsScanning = subType == START_BLE_SCAN;
                return true;
            } else if (subType == START_TRACK_DEVICE && value.length == 6) {
                mWhitelist.add(bytesToHex(value));
                return true;
            } else if (subType == STOP_TRACK_DEVICE && value.length == 0) {
                mWhitelist.clear();
                return true;
            } else if (subType == STOP_TRACK_DEVICE && value.length == 6) {
                return mWhitelist.remove(bytesToHex(value));
            }
        }
        return false;
    }

    private void queueNotifications() {
        for (Tag tag : mTags.values()) {
            byte[] name = tag.mName.getBytes(StandardCharsets.US_ASCII);
            if (mIsScanning) {
                queueFrame(TYPE_NTF, BLE_SCAN_DEVICE_NTF, ByteBuffer.allocate(6 + name.length)
                        .put(tag.mMac).put(name).array());
            }
            if (mRunningApplication == APP_TRACKER && mWhitelist.contains(bytesToHex(tag.mMac))) {
                queueFrame(TYPE_NTF, TRACK_DEVICE_NTF, ByteBuffer.allocate(10 + name.length).put(tag.mMac)
                        .putShort((short) tag.mDistance).putShort((short) tag.mAngle).put(name).array());
            }
            if (mRunningApplication == APP_DISTANCE_ALERT) {
                // Threshold: 0 closer than 1 m, 1 closer than 2 m, 2 farther
                byte threshold = (byte) (tag.mDistance < 100 ? 0 : tag.mDistance < 200 ? 1 : 2);
                queueFrame(TYPE_NTF, DISTANCE_ALERT_NTF, ByteBuffer.allocate(9 + name.length).put(tag.mMac)
                        .putShort((short) tag.mDistance).put(threshold).put(name).array());
            }
        }
    }

    /**
     * type(1), length(2, big-endian, subtype plus value), subtype(1), value
     */
    private void queueFrame(byte type, byte subType, byte[] value) {
        mToHost.add(ByteBuffer.allocate(4 + value.length).put(type).putShort((short) (value.length + 1))
                .put(subType).put(value).array());
        notifyAll();
    }

    private void sendBroadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra(UsbManager.EXTRA_DEVICE, mDevice));
    }

    private static ShadowUsbManager getUsbManager() {
        return shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE));
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
