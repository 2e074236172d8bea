/*
 * Models one controller frame: a type byte, a two-byte big-endian length, a subtype byte and a
 * value. The byte-array constructor parses a received frame, the other two constructors build one
 * to send, and getBytes writes it back out in the same layout. The length field counts the subtype
 * plus the value, so type 0x01, subtype 0x12 and value AA BB encode as 01 00 03 12 AA BB.
 */
package com.pridanix.uwbtoolboxapp.uwb.tlv;

public class UWBTLV {

    // Type
    public static final byte MK_TYPE_APPLICATION    = 0x01;
    public static final byte MK_TYPE_BLE_UWB_SCAN   = 0x02;
    public static final byte MK_TYPE_NTF            = 0x0A;


    // Subtype for Controller Commands
    public static final byte MK_SUBTYPE_START_APPLICATION = 0x10;
    public static final byte MK_SUBTYPE_STOP_APPLICATION  = 0x11;
    public static final byte MK_SUBTYPE_GET_PLATFORM_INFO = 0x12;
    public static final byte MK_SUBTYPE_START_BLE_SCAN    = 0x20;
    public static final byte MK_SUBTYPE_STOP_BLE_SCAN     = 0x21;
    public static final byte MK_SUBTYPE_START_TRACK_DEVICE = 0x22;
    public static final byte MK_SUBTYPE_STOP_TRACK_DEVICE  = 0x23;

    // Subtype for Controller Notifications
    public static final byte MK_SUBTYPE_BLE_SCAN_DEVICE_NTF = (byte)0xA1;
    public static final byte MK_SUBTYPE_TRACK_DEVICE_NTF    = (byte)0xA2;
    public static final byte MK_SUBTYPE_DISTANCE_ALERT_NTF  = (byte)0xA3;


    // Application Type
    public static final byte MK_VALUE_APPLICATION_TRACKER        = 0x02;
    public static final byte MK_VALUE_APPLICATION_DISTANCE_ALERT = 0x03;

    private byte   type;
    private byte   subType;
    private byte[] value;

    public UWBTLV(byte[] resp) {

        // Frames shorter than the 4-byte header parse as type 0, subtype 0, null value.
        if(resp == null || resp.length < 4) {
            // Type 0 matches none of the type constants declared above.
            this.type = 0x00;
            this.subType = 0x00;
            this.value = null;
            return;
        }

        int length   = ((resp[1] & 0xFF) << 8) + (resp[2] & 0xFF);
        // Rejects a zero length and any length whose value bytes would run past the end of the
        // frame, while bytes beyond the declared length are ignored. A 4-byte frame with length 1
        // gives an empty, non-null value.
        if(length < 1 || length - 1 > resp.length - 4) {
            this.type = 0x00;
            this.subType = 0x00;
            this.value = null;
            return;
        }

        this.type    = resp[0];
        this.subType = resp[3];

        this.value = new byte[length-1];
        System.arraycopy(resp, 4, this.value, 0, length-1);
    }

    public UWBTLV(byte type, byte subType) {
        this(type, subType, null);
    }

    public UWBTLV(byte type, byte subType, byte[] value) {
        this.type = type;
        this.subType = subType;
        // A null value stays null, and getBytes then emits a 4-byte frame with length 1.
        if(value!=null) {
            this.value = new byte[value.length];
            System.arraycopy(value, 0, this.value, 0, value.length);
        }
    }

    public byte getType() {
        return type;
    }

    public byte getSubType() {
        return subType;
    }

    /**
     * Returns the stored array rather than a copy, or null when no value was set or parsing
     * failed.
     */
    public byte[] getValue() {
        return value;
    }

    public byte[] getBytes() {

        byte[] data;
        int    valueLen;
        int    length;

        if(value != null) {
            valueLen = value.length;
            length   = value.length + 4;
        } else {
            valueLen = 0;
            length   = 4;
        }

        // Construct TL command
        data = new byte[length];
        data[0] = type;
        // Writes the high byte and then the low byte of valueLen+1, the same order in which the
        // parsing constructor reads them.
        data[1] = (byte)((valueLen + 1) >> 8 & 0xFF);
        data[2] = (byte)((valueLen + 1) & 0xFF);
        data[3] = subType;
        if(value != null) {
            System.arraycopy(value, 0,  data, 4, value.length);
        }

        return data;
    }
}
