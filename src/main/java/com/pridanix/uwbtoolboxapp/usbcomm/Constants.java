package com.pridanix.uwbtoolboxapp.usbcomm;

/**
 * Timing values for the USB kit communication.
 */
final class Constants {

    // The time before attempting communication with the kit after USB port is activated
    // This value is directly dependent on the board initialization time
    public static int SHIELD_COLD_WARMUP_TIMEOUT = 2000;
}
