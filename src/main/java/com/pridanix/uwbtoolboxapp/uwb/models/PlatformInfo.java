/*
 * Splits a fixed-layout platform-info payload into eight byte fields and exposes them as MAC
 * bytes, a 32-bit platform id and version arrays. The constructor copies back-to-back slices of 6,
 * 2, 4, 6, 6, 6, 6 and 6 bytes, so the input must hold at least 42 bytes, and anything after that
 * is ignored. toString joins all the getters into one hex-formatted line.
 */
package com.pridanix.uwbtoolboxapp.uwb.models;

import com.pridanix.uwbtoolboxapp.utils.Utils;

import java.util.Locale;

public class PlatformInfo {

    private byte[] BLE_MAC     = new byte[6];
    private byte[] UWB_MAC     = new byte[2];
    private byte[] HW_PLATFORM = new byte[4];
    private byte[] HW_VERSION  = new byte[6];
    private byte[] SDK_VERSION = new byte[6];
    private byte[] MK_LIB_VERSION  = new byte[6];
    private byte[] SR_MW_VERSION   = new byte[6];
    private byte[] SR_FW_VERSION   = new byte[6];

    /**
     * A shorter input makes System.arraycopy throw an IndexOutOfBoundsException partway through,
     * and a null input throws a NullPointerException.
     */
    public PlatformInfo(byte[] platformInfo) {
        System.arraycopy(platformInfo, 0, BLE_MAC, 0, BLE_MAC.length);
        System.arraycopy(platformInfo, BLE_MAC.length, UWB_MAC, 0, UWB_MAC.length);
        System.arraycopy(platformInfo, BLE_MAC.length + UWB_MAC.length, HW_PLATFORM, 0, HW_PLATFORM.length);
        System.arraycopy(platformInfo, BLE_MAC.length + UWB_MAC.length + HW_PLATFORM.length, HW_VERSION, 0, HW_VERSION.length);
        System.arraycopy(platformInfo, BLE_MAC.length + UWB_MAC.length + HW_PLATFORM.length + HW_VERSION.length, SDK_VERSION, 0, SDK_VERSION.length);
        System.arraycopy(platformInfo, BLE_MAC.length + UWB_MAC.length + HW_PLATFORM.length + HW_VERSION.length + SDK_VERSION.length, MK_LIB_VERSION, 0, MK_LIB_VERSION.length);
        System.arraycopy(platformInfo, BLE_MAC.length + UWB_MAC.length + HW_PLATFORM.length + HW_VERSION.length + SDK_VERSION.length + MK_LIB_VERSION.length, SR_MW_VERSION, 0, SR_MW_VERSION.length);
        // The last slice starts at offset 36 (6+2+4+6+6+6+6) and ends at byte 42.
        System.arraycopy(platformInfo, BLE_MAC.length + UWB_MAC.length + HW_PLATFORM.length + HW_VERSION.length + SDK_VERSION.length + MK_LIB_VERSION.length + SR_MW_VERSION.length, SR_FW_VERSION, 0, SR_FW_VERSION.length);
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes this object.
     */
    public byte[] getBleMac() {
        return BLE_MAC;
    }

    public byte[] getUwbMac() {
        return UWB_MAC;
    }

    /**
     * Reads the four bytes big-endian, and masking each with 0xFF stops sign extension, so the
     * shifted parts never overlap and + acts like OR. For example, 00 00 01 02 gives 0x102 = 258,
     * and a first byte of 0x80 or more gives a negative int.
     */
    public int getHwPlatform() {
        return ((HW_PLATFORM[0] & 0xFF) << 24) + ((HW_PLATFORM[1] & 0xFF) << 16) + ((HW_PLATFORM[2] & 0xFF) << 8) + (HW_PLATFORM[3] & 0xFF);
    }

    public short[] getHwVersion() {
        return Utils.byteArrayToShortArray(HW_VERSION);
    }

    public short[] getSdkVersion() {
        return Utils.byteArrayToShortArray(SDK_VERSION);
    }

    public short[] getMkLibVersion() {
        return Utils.byteArrayToShortArray(MK_LIB_VERSION);
    }

    public short[] getSrMwVersion() {
        return Utils.byteArrayToShortArray(SR_MW_VERSION);
    }

    public short[] getSrFwVersion() {
        return Utils.byteArrayToShortArray(SR_FW_VERSION);
    }

    @Override
    public String toString() {
        // %08X prints the platform id as eight hex digits, which shows the raw bit pattern even
        // when the int is negative.
        return String.format(Locale.getDefault(), "{ BleMac: %s, UwbMac: %s, HWPlatform: %s, HWVersion: %s, SdkVersion: %s, MkLibVersion: %s, SrMwVersion: %s, SrFwVersion: %s }",
                Utils.byteArrayToHexString(getBleMac()),
                Utils.byteArrayToHexString(getUwbMac()),
                String.format("%08X", getHwPlatform()),
                Utils.printShortVersionToHex(getHwVersion()),
                Utils.printShortVersionToHex(getSdkVersion()),
                Utils.printShortVersionToHex(getMkLibVersion()),
                Utils.printShortVersionToHex(getSrMwVersion()),
                Utils.printShortVersionToHex(getSrFwVersion()));
    }
}
