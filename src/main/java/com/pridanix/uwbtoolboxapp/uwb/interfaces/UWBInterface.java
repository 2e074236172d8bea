/*
 * Declares a transport for exchanging UWBTLV frames: connect and disconnect, flush pending input,
 * send a frame, check readiness, and receive a frame with an optional timeout.
 */
package com.pridanix.uwbtoolboxapp.uwb.interfaces;

import com.pridanix.uwbtoolboxapp.uwb.tlv.UWBTLV;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public interface UWBInterface {

    boolean connect();

    boolean disconnect();

    boolean flushRx();

    boolean transceive(UWBTLV payload);

    boolean isReady();

    UWBTLV receive(boolean blocking, int timeout, TimeUnit unit) throws IOException, InterruptedException;
}
