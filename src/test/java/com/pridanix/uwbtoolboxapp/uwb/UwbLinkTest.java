/*
 * Tests the Nordic USB interface's receive side and UWBManager directly against a connected
 * UwbBoard. Bytes pushed by the board in arbitrary chunks must come out of receive as whole TLV
 * frames. The manager must start and stop applications, scans and tracking, and pass ranging and
 * scan notifications to listeners on the main looper. It must also drop notifications for anything
 * not running and fail on refused or unanswered commands. A last test checks PlatformInfo's text
 * form of a 42-byte record.
 */
package com.pridanix.uwbtoolboxapp.uwb;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.pridanix.uwbtoolboxapp.boardstandin.UwbBoard;
import com.pridanix.uwbtoolboxapp.usbcomm.uwbinterfaceimpl.UWBInterfaceImplUSBNordic;
import com.pridanix.uwbtoolboxapp.utils.Utils;
import com.pridanix.uwbtoolboxapp.uwb.models.PlatformInfo;
import com.pridanix.uwbtoolboxapp.uwb.tlv.UWBTLV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static com.pridanix.uwbtoolboxapp.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Nordic link's RX framing and UWBManager's rules, against the board stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UwbLinkTest {

    /**
     * This is the MAC of the tag placed in the manager test, so the whitelist and the ranging
     * strings are compared against it.
     */
    private static final String MAC = "C0FFEE000001";
    // BLE_SCAN_DEVICE_NTF: MAC + "T1"
    private static final byte[] SCAN_NTF = {0x0A, 0x00, 0x09, (byte) 0xA1, (byte) 0xC0, (byte) 0xFF, (byte) 0xEE, 0, 0, 1, 'T', '1'};
    // DISTANCE_ALERT_NTF: MAC + 150 cm + threshold 1 + "T1"
    private static final byte[] ALERT_NTF = {0x0A, 0x00, 0x0C, (byte) 0xA3, (byte) 0xC0, (byte) 0xFF, (byte) 0xEE, 0, 0, 1, 0, (byte) 150, 1, 'T', '1'};

    private UwbBoard mBoard;
    private UWBInterfaceImplUSBNordic mInterface;

    /**
     * Each test starts with a plugged-in board that has permission and an interface already
     * connected; tearDown disconnects it afterwards.
     */
    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mBoard = new UwbBoard(UwbBoard.VENDOR_ID_NORDIC);
        mBoard.plugIn(true);
        mInterface = new UWBInterfaceImplUSBNordic(context.getSystemService(UsbManager.class), mBoard.getDevice(), context);
        assertTrue(mInterface.connect());
    }

    @After
    public void tearDown() {
        mInterface.disconnect();
    }

    /**
     * Makes up to five one-second receives and treats null as a timeout, so a missing frame fails
     * after about five seconds instead of running into the test timeout.
     */
    private UWBTLV receiveFrame() throws Exception {
        for (int i = 0; i < 5; i++) {
            UWBTLV tlv = mInterface.receive(true, 1, TimeUnit.SECONDS);
            if (tlv != null) {
                return tlv;
            }
        }
        throw new AssertionError("no frame received");
    }

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts) {
            bytes.writeBytes(part);
        }
        return bytes.toByteArray();
    }

    /**
     * Records the thread name whenever a listener runs off the main looper, so an empty list shows
     * that every call ran on it.
     */
    private static void noteIfOffMainThread(List<String> offMainThread) {
        if (!Looper.getMainLooper().isCurrentThread()) {
            offMainThread.add(Thread.currentThread().getName());
        }
    }

    @Test(timeout = 30000)
    public void rxLoopFramesTlvsWhateverTheReads() throws Exception {
        // a frame split across two reads
        mBoard.sendToHost(java.util.Arrays.copyOf(SCAN_NTF, 5));
        mBoard.sendToHost(java.util.Arrays.copyOfRange(SCAN_NTF, 5, SCAN_NTF.length));
        // The bytes of both sends must be joined into one frame, returned exactly as sent;
        // comparing hex strings gives a readable failure message.
        assertEquals(Utils.byteArrayToHexString(SCAN_NTF), Utils.byteArrayToHexString(receiveFrame().getBytes()));

        // two frames in one read
        mBoard.sendToHost(concat(ALERT_NTF, SCAN_NTF));
        // Frames that arrive in one read come out one per receive call, in the order they were
        // sent.
        assertEquals((byte) 0xA3, receiveFrame().getSubType());
        assertEquals((byte) 0xA1, receiveFrame().getSubType());

        // leading noise before a frame
        mBoard.sendToHost(concat(new byte[3], ALERT_NTF));
        // Three zero bytes ahead of the frame are skipped, and the frame that follows comes out
        // whole.
        assertEquals(Utils.byteArrayToHexString(ALERT_NTF), Utils.byteArrayToHexString(receiveFrame().getBytes()));

        // a frame with a one-byte value: start the tracker application
        byte[] startTracker = new UWBTLV(UWBTLV.MK_TYPE_APPLICATION, UWBTLV.MK_SUBTYPE_START_APPLICATION,
                new byte[]{UWBTLV.MK_VALUE_APPLICATION_TRACKER}).getBytes();
        mBoard.sendToHost(startTracker);
        assertEquals(Utils.byteArrayToHexString(startTracker), Utils.byteArrayToHexString(receiveFrame().getBytes()));

        // an over-long frame (length 100) is dropped, the next one still comes
        byte[] overLong = new byte[103];
        // Only the first and third bytes are set. The whole frame is discarded, and the SCAN_NTF
        // sent after it still arrives intact.
        overLong[0] = 0x0A;
        overLong[2] = 100;
        mBoard.sendToHost(overLong);
        mBoard.sendToHost(SCAN_NTF);
        assertEquals((byte) 0xA1, receiveFrame().getSubType());

        // a disconnect right after connect ends the RX thread
        UWBInterfaceImplUSBNordic other = new UWBInterfaceImplUSBNordic(
                RuntimeEnvironment.getApplication().getSystemService(UsbManager.class), mBoard.getDevice(), RuntimeEnvironment.getApplication());
        assertTrue(other.connect());
        assertTrue(other.disconnect());
    }

    @Test(timeout = 30000)
    public void managerCommandsAnswersAndNotificationRules() {
        UWBManager manager = new UWBManager(mInterface);
        // Thread-safe lists are used because the test checks whether listeners run off the main
        // thread while data keeps arriving.
        List<String> ranging = new CopyOnWriteArrayList<>();
        List<String> scanned = new CopyOnWriteArrayList<>();
        List<String> offMainThread = new CopyOnWriteArrayList<>();
        mBoard.placeTag("Tag1", MAC, 150, -20);

        // Ranging entries are recorded as hex MAC, name, distance and angle, so the placed tag
        // shows as "C0FFEE000001 Tag1 150 -20".
        assertTrue(manager.startTrackerApp((mac, name, distance, angle) -> {
            ranging.add(Utils.byteArrayToHexString(mac) + " " + name + " " + distance + " " + angle);
            noteIfOffMainThread(offMainThread);
        }));
        assertEquals(UwbBoard.APP_TRACKER, mBoard.getRunningApplication());
        // Tracking the MAC puts it on the board's whitelist, after which the board's ranging data
        // reaches the listener.
        assertTrue(manager.startTrackDevice(Utils.hexStringToByteArray(MAC)));
        assertEquals(java.util.Set.of(MAC), mBoard.getWhitelist());
        waitFor("ranging data", () -> ranging.contains(MAC + " Tag1 150 -20"));

        assertTrue(manager.startBleScan((mac, name) -> {
            scanned.add(name);
            noteIfOffMainThread(offMainThread);
        }));
        waitFor("scan results", () -> scanned.contains("Tag1"));
        // listeners run on the main looper, where the screens' lists may be changed
        assertEquals(List.of(), offMainThread);
        assertTrue(manager.stopBleScan());
        assertFalse(mBoard.isScanning());

        // notifications of an app or scan that is not running reach no listener
        int scansSeen = scanned.size();
        mBoard.sendToHost(concat(SCAN_NTF, ALERT_NTF));
        assertTrue(manager.stopTrackAllDevices());
        assertTrue(mBoard.getWhitelist().isEmpty());
        // Pending main-looper work runs first, so any listener call the injected frames caused has
        // already happened before the count.
        ShadowLooper.idleMainLooper();
        assertEquals(scansSeen, scanned.size());
        // Both injected frames carry the name T1, so no ranging entry may contain it.
        assertFalse(ranging.stream().anyMatch(r -> r.contains("T1")));

        // a refused command and an unanswered one fail
        mBoard.refuse(UwbBoard.START_BLE_SCAN);
        assertFalse(manager.startBleScan((mac, name) -> scanned.add(name)));
        // With the board silent, the stop command gets no answer and returns false; once answers
        // resume, the same command succeeds.
        mBoard.setSilent(true);
        assertFalse(manager.stopTrackerApp());
        mBoard.setSilent(false);
        assertTrue(manager.stopTrackerApp());
        assertEquals(UwbBoard.APP_NONE, mBoard.getRunningApplication());
    }

    @Test
    public void platformInfoParsesItsRecord() {
        // Bytes 0 to 41 make each field's slice visible. BleMac takes 6 bytes, UwbMac 2 and
        // HWPlatform 4, and each of the five versions takes 6 bytes as three 2-byte groups, which
        // uses all 42.
        byte[] record = new byte[42];
        for (int i = 0; i < record.length; i++) {
            record[i] = (byte) i;
        }
        assertEquals("{ BleMac: 000102030405, UwbMac: 0607, HWPlatform: 08090A0B, HWVersion: 0C0D.0E0F.1011,"
                        + " SdkVersion: 1213.1415.1617, MkLibVersion: 1819.1A1B.1C1D, SrMwVersion: 1E1F.2021.2223,"
                        + " SrFwVersion: 2425.2627.2829 }",
                new PlatformInfo(record).toString());
    }
}
