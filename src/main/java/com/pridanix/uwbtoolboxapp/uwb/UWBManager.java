package com.pridanix.uwbtoolboxapp.uwb;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pridanix.uwbtoolboxapp.uwb.interfaces.UWBInterface;
import com.pridanix.uwbtoolboxapp.uwb.tlv.UWBTLV;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the board's applications over a UWBInterface.
 *
 * The protocol, in UWBTLV frames:
 * - A command is sent with transceive:
 *   MK_TYPE_APPLICATION with START_APPLICATION or STOP_APPLICATION and the one-byte application
 *   (MK_VALUE_APPLICATION_TRACKER or MK_VALUE_APPLICATION_DISTANCE_ALERT) as value;
 *   MK_TYPE_BLE_UWB_SCAN with START_BLE_SCAN or STOP_BLE_SCAN and no value, with
 *   START_TRACK_DEVICE or STOP_TRACK_DEVICE and the tag's 6-byte MAC as value, or with
 *   STOP_TRACK_DEVICE and no value for all devices.
 * - The board answers each command with a frame of the same type and subtype whose value starts
 *   with a 16-bit big-endian status, 0 for done (so every frame from the board carries at least
 *   two value bytes). A command fails when the interface is not ready, the write fails, no answer
 *   comes within RESPONSE_TIMEOUT_MSECS or the status is not 0.
 * - Notifications are of type MK_TYPE_NTF, names in ASCII, numbers big-endian:
 *   BLE_SCAN_DEVICE_NTF = MAC(6) + name;
 *   TRACK_DEVICE_NTF = MAC(6) + distance in cm (int16) + angle in degrees (signed int16) + name;
 *   DISTANCE_ALERT_NTF = MAC(6) + distance in cm (int16) + threshold (1 byte) + name.
 *   They are read all the time the interface is ready, on this class's own thread, and handed to
 *   the listener of the running application or scan on the main looper, so listeners may change
 *   what the screen shows.
 */
public class UWBManager {
    public static final String TAG = UWBManager.class.getName();

    /**
     * The total wait for one command's answer, across all polls.
     */
    private static final int RESPONSE_TIMEOUT_MSECS = 1000;
    /**
     * Bounds each receive, so the loop rechecks isReady at least this often.
     */
    private static final int RECEIVE_TIMEOUT_MSECS = 200;
    private static final int MAC_LENGTH = 6;

    public interface TrackDeviceListener {
        void onRangingDataNotification(byte[] deviceMacAddress, String deviceName, short distance, short angle);
    }

    public interface DistanceAlertListener {
        void onDistanceAlertNotification(byte[] deviceMacAddress, String deviceName, short distance, byte threshold);
    }

    public interface BLEScanListener {
        void onDeviceScannedNotification(byte[] deviceMacAddress, String deviceName);
    }

    private final UWBInterface mUWBInterface;
    /**
     * Non-notification frames, handed from the receive thread to the command waiting in
     * sendCommand.
     */
    private final BlockingQueue<UWBTLV> mResponses = new LinkedBlockingQueue<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // Set only while their application or scan runs
    private volatile TrackDeviceListener mTrackDeviceListener;
    private volatile DistanceAlertListener mDistanceAlertListener;
    private volatile BLEScanListener mBLEScanListener;

    public UWBManager(UWBInterface uwbInterface) {
        mUWBInterface = uwbInterface;

        // The loop ends the first time the interface is not ready, and nothing restarts it;
        // answers and notifications arrive only while it runs.
        Thread rxThread = new Thread("UWBManager RX") {
            @Override
            public void run() {
                receiveWhileReady();
            }
        };
        // A daemon thread, so it does not keep the process alive.
        rxThread.setDaemon(true);
        rxThread.start();
    }

    public boolean isReady() {
        return mUWBInterface.isReady();
    }

    public boolean startTrackerApp(TrackDeviceListener listener) {
        boolean started = sendApplicationCommand(UWBTLV.MK_SUBTYPE_START_APPLICATION, UWBTLV.MK_VALUE_APPLICATION_TRACKER);
        // Set only once the board has confirmed, so notifications handled before that are dropped.
        mTrackDeviceListener = started ? listener : null;
        return started;
    }

    public boolean stopTrackerApp() {
        // Cleared before the stop command, so no notification reaches the listener after this
        // call, even when the stop fails.
        mTrackDeviceListener = null;
        return sendApplicationCommand(UWBTLV.MK_SUBTYPE_STOP_APPLICATION, UWBTLV.MK_VALUE_APPLICATION_TRACKER);
    }

    public boolean startDistanceAlertApp(DistanceAlertListener listener) {
        boolean started = sendApplicationCommand(UWBTLV.MK_SUBTYPE_START_APPLICATION, UWBTLV.MK_VALUE_APPLICATION_DISTANCE_ALERT);
        mDistanceAlertListener = started ? listener : null;
        return started;
    }

    public boolean stopDistanceAlertApp() {
        mDistanceAlertListener = null;
        return sendApplicationCommand(UWBTLV.MK_SUBTYPE_STOP_APPLICATION, UWBTLV.MK_VALUE_APPLICATION_DISTANCE_ALERT);
    }

    public boolean startBleScan(BLEScanListener listener) {
        boolean started = sendCommand(UWBTLV.MK_TYPE_BLE_UWB_SCAN, UWBTLV.MK_SUBTYPE_START_BLE_SCAN, null);
        mBLEScanListener = started ? listener : null;
        return started;
    }

    public boolean stopBleScan() {
        mBLEScanListener = null;
        return sendCommand(UWBTLV.MK_TYPE_BLE_UWB_SCAN, UWBTLV.MK_SUBTYPE_STOP_BLE_SCAN, null);
    }

    public boolean startTrackDevice(byte[] deviceMacAddress) {
        // The MAC is sent as given; the protocol expects 6 bytes.
        return sendCommand(UWBTLV.MK_TYPE_BLE_UWB_SCAN, UWBTLV.MK_SUBTYPE_START_TRACK_DEVICE, deviceMacAddress);
    }

    public boolean stopTrackDevice(byte[] deviceMacAddress) {
        return sendCommand(UWBTLV.MK_TYPE_BLE_UWB_SCAN, UWBTLV.MK_SUBTYPE_STOP_TRACK_DEVICE, deviceMacAddress);
    }

    public boolean stopTrackAllDevices() {
        // No value means the board stops tracking every device.
        return sendCommand(UWBTLV.MK_TYPE_BLE_UWB_SCAN, UWBTLV.MK_SUBTYPE_STOP_TRACK_DEVICE, null);
    }

    private boolean sendApplicationCommand(byte subType, byte application) {
        return sendCommand(UWBTLV.MK_TYPE_APPLICATION, subType, new byte[]{application});
    }

    /**
     * One command at a time: answers of earlier, timed-out commands are dropped before sending.
     */
    private synchronized boolean sendCommand(byte type, byte subType, byte[] value) {
        if (!isReady()) {
            Log.e(TAG, "UWB interface not ready");
            return false;
        }
        // Drops stale answers from earlier timed-out commands so they are not taken as this
        // command's answer.
        mResponses.clear();
        if (!mUWBInterface.transceive(new UWBTLV(type, subType, value))) {
            return false;
        }

        long deadline = System.currentTimeMillis() + RESPONSE_TIMEOUT_MSECS;
        try {
            // Answers of another type or subtype are skipped, and waiting goes on with the time
            // left: a wrong answer at 300 ms leaves 700 ms.
            for (long left = RESPONSE_TIMEOUT_MSECS; left > 0; left = deadline - System.currentTimeMillis()) {
                UWBTLV response = mResponses.poll(left, TimeUnit.MILLISECONDS);
                if (response != null && response.getType() == type && response.getSubType() == subType) {
                    byte[] status = response.getValue();
                    // A missing status or one shorter than two bytes counts as failure; only
                    // status 0 succeeds.
                    return status != null && status.length >= 2 && getShort(status, 0) == 0;
                }
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller, and the command is reported as
            // failed.
            Thread.currentThread().interrupt();
        }
        Log.e(TAG, "No answer from the board to command " + type + "/" + subType);
        return false;
    }

    private void receiveWhileReady() {
        try {
            while (isReady()) {
                UWBTLV tlv = mUWBInterface.receive(true, RECEIVE_TIMEOUT_MSECS, TimeUnit.MILLISECONDS);
                if (tlv == null) {
                    continue;
                }
                if (tlv.getType() == UWBTLV.MK_TYPE_NTF) {
                    // Notifications run on the main looper, so listeners may touch views.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchNotification(tlv.getSubType(), tlv.getValue());
                        }
                    });
                } else {
                    // The queue is unbounded, so offer never blocks; answers nobody waits for stay
                    // until the next command clears them.
                    mResponses.offer(tlv);
                }
            }
        } catch (IOException | InterruptedException e) {
            // An I/O error or an interrupt ends receiving for good.
            Log.d(TAG, "Receiving stopped: " + e.getMessage());
        }
    }

    private void dispatchNotification(byte subType, byte[] value) {
        // Frames too short to hold a MAC are dropped.
        if (value == null || value.length < MAC_LENGTH) {
            return;
        }
        // The listener gets its own copy of the MAC bytes.
        byte[] mac = Arrays.copyOf(value, MAC_LENGTH);

        // Each listener is read once, so a stop that clears it mid-dispatch cannot null it between
        // the check and the call.
        BLEScanListener bleScanListener = mBLEScanListener;
        TrackDeviceListener trackDeviceListener = mTrackDeviceListener;
        DistanceAlertListener distanceAlertListener = mDistanceAlertListener;

        if (subType == UWBTLV.MK_SUBTYPE_BLE_SCAN_DEVICE_NTF && bleScanListener != null) {
            bleScanListener.onDeviceScannedNotification(mac, getName(value, MAC_LENGTH));
        } else if (subType == UWBTLV.MK_SUBTYPE_TRACK_DEVICE_NTF && trackDeviceListener != null
                && value.length >= MAC_LENGTH + 4) {
            trackDeviceListener.onRangingDataNotification(mac, getName(value, MAC_LENGTH + 4),
                    getShort(value, MAC_LENGTH), getShort(value, MAC_LENGTH + 2));
        } else if (subType == UWBTLV.MK_SUBTYPE_DISTANCE_ALERT_NTF && distanceAlertListener != null
                && value.length >= MAC_LENGTH + 3) {
            distanceAlertListener.onDistanceAlertNotification(mac, getName(value, MAC_LENGTH + 3),
                    getShort(value, MAC_LENGTH), value[MAC_LENGTH + 2]);
        }
    }

    private static short getShort(byte[] bytes, int offset) {
        // Big-endian: {0x00, 0x96} gives 150; values above 0x7FFF come out negative.
        return (short) (((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF));
    }

    private static String getName(byte[] bytes, int offset) {
        // The name runs from offset to the end of the value; bytes of 0x80 and above become
        // replacement characters.
        return new String(bytes, offset, bytes.length - offset, StandardCharsets.US_ASCII);
    }
}
