/*
 * Runs a UWB command link over a USB serial port, using the usb-serial-for-android library. The
 * constructor builds a probe table that maps only this device's vendor/product pair to a driver
 * class. connect() opens port 0 and then starts a reader thread, and that order is required
 * because startRx() does nothing on a closed port. The thread reassembles the byte stream into TLV
 * frames, appends them to rxList and releases one rxSem permit per frame. receive() waits on rxSem
 * and takes frames from the head of the list, and disconnect() stops the thread before it closes
 * the port.
 */
package com.pridanix.uwbtoolboxapp.usbcomm.uwbinterfaceimpl;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.pridanix.uwbtoolboxapp.utils.Utils;
import com.pridanix.uwbtoolboxapp.uwb.interfaces.UWBInterface;
import com.pridanix.uwbtoolboxapp.uwb.tlv.UWBTLV;

import java.io.IOException;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class UWBInterfaceImplUSBNordic implements UWBInterface {
    public static final String TAG = UWBInterfaceImplUSBNordic.class.getName();

    // USB variables
    private static final int USB_TIMEOUT_MS = 200;
    /**
     * Sizes both the raw read buffer and the reassembly buffer, so carried-over bytes plus a new
     * read must fit within this many bytes.
     */
    private static final int READ_LENGTH = 512;
    /**
     * Upper bound on one whole frame, header included; a header declaring more than this makes the
     * thread drop every buffered byte.
     */
    private static final int MAX_BYTE_BUFFER = 68;
    /**
     * One leading byte, then a two-byte big-endian value length; a frame's total size is that
     * length plus these three bytes.
     */
    private static final int HEADER_LENGTH = 3;


    // USB variables
    private UsbManager mUsbManager;
    private UsbSerialProber mNordicUsbProber;
    private UsbDevice mUsbDevice;
    private UsbSerialPort mPort;

    // USB inbuf
    private byte[] inBuf = new byte[READ_LENGTH];

    // RX variables
    // Filled by the RX thread and emptied by the receiving thread
    private ConcurrentLinkedDeque<UWBTLV> rxList;
    /**
     * Loop flag of the reader thread; clearing it ends the loop after the current read returns.
     */
    private AtomicBoolean doRunRx;
    private Thread mRxThread;
    /**
     * Counts frames for receive(); it also gets extra permits that have no frame behind them, on
     * discards and when the thread exits.
     */
    private Semaphore rxSem;


    public UWBInterfaceImplUSBNordic(UsbManager usbManager, UsbDevice usbDevice, Context context) {
        this(usbManager, usbDevice, context, CdcAcmSerialDriver.class);
    }

    /**
     * Boards behind another USB-serial chip reuse this link with their own driver class.
     */
    protected UWBInterfaceImplUSBNordic(UsbManager usbManager, UsbDevice usbDevice, Context context,
                                        Class<? extends UsbSerialDriver> driverClass) {
        Log.d(TAG, "Initializing UWBInterfaceImplUSBNordic (" + context.toString() + ")");
        doRunRx = new AtomicBoolean(false);
        rxList = new ConcurrentLinkedDeque<>();
        // Zero initial permits make receive() wait until the reader thread queues something; the
        // semaphore is created fair.
        rxSem = new Semaphore(0, true);

        this.mUsbDevice = usbDevice;
        this.mUsbManager = usbManager;


        final ProbeTable customTable = new ProbeTable();
        // Only this device's own vendor/product pair is mapped to the driver, so probeDevice()
        // returns a driver for this device alone.
        customTable.addProduct(usbDevice.getVendorId(), usbDevice.getProductId(), driverClass);
        // A prober built only from the custom table ignores the library's default vendor list.
        this.mNordicUsbProber = new UsbSerialProber(customTable);

    }


    // This method is THREAD unsafe
    @Override
    public boolean connect() {
        Log.d(TAG, "Connecting to UWBInterfaceImplUSBNordic device");
        try {
            // A failed open throws before startRx(), so no reader thread is left running on a
            // missing port.
            connectToUsbDevice();
            startRx();
        } catch (IOException e) {
            Log.e(TAG, "Exception connecting to USB Device: " + e.getLocalizedMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // This method is THREAD unsafe
    @Override
    public boolean disconnect() {
        // Stopping the reader first means the thread is no longer reading mPort when it is closed
        // and set to null.
        stopRx();
        try {
            if (mPort != null) {
                mPort.close();
                mPort = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public boolean transceive(UWBTLV tlv) {
        Log.d(TAG, "USB Transceive... " + Utils.byteArrayToHexString(tlv.getBytes()));
        try {
            if (mPort == null || !mPort.isOpen()) {
                // Connection not active
                Log.e(TAG, "USB Port is not ready");
                return false;
            } else {
                // Writes the whole TLV encoding, waiting at most USB_TIMEOUT_MS, and reports
                // success unless write throws.
                mPort.write(tlv.getBytes(), USB_TIMEOUT_MS);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public UWBTLV receive(boolean blocking, int timeout, TimeUnit timeUnit) throws IOException, InterruptedException, NullPointerException {
        Log.d(TAG, "USBInterfaceNordic - receive with TO " + timeout + " and unit " + timeUnit.toString());
        UWBTLV tlv = null;
        // In non-blocking mode it returns null at once when no permit is free; otherwise
        // tryAcquire below succeeds immediately.
        if (!blocking && (rxSem.availablePermits() == 0)) {
            return null;
        }
        try {
            // In blocking mode it waits at most the given timeout, never indefinitely.
            if (!rxSem.tryAcquire(1, timeout, timeUnit)) {
                return null;
            }
            // A permit released without a frame, from a discard or from thread exit, leaves the
            // list empty, so null is returned.
            if (!rxList.isEmpty()) {
                tlv = rxList.getFirst();
                rxList.removeFirst();
            }
        } catch (InterruptedException e) {
            Log.d(TAG, "Receive interrupted: " + e.getMessage());
            throw e;
        } catch (NoSuchElementException e) {
            // getFirst throws if the list empties between the check and the call; this surfaces to
            // the caller as an IOException.
            throw new IOException("No TLV received. USB might be disconnected");
        }

        Log.d(TAG, "USB Received: " + ((tlv != null) ? Utils.byteArrayToHexString(tlv.getBytes()) : "null"));

        return tlv;
    }

    @Override
    public boolean isReady() {
        return (mPort != null && mPort.isOpen());
    }

    @Override
    public boolean flushRx() {
        Log.d(TAG, "USBInterfaceNordic - flushRx");
        // Permits and frames are both emptied, so the next receive() waits for frames that arrive
        // after the flush.
        rxSem.drainPermits();
        rxList.clear();
        return true;
    }


    /******* UWBInterfaceImplUSBNordic specific methods *******/

    public void stopRx() {
        Log.d(TAG, "USBInterfaceNordic - stopRx");

        try {
            doRunRx.set(false);
            if (mRxThread != null) {
                // Because the loop reads with a 200 ms timeout, join returns shortly after the
                // flag is cleared.
                mRxThread.join();
            }
            mRxThread = null;
        } catch (InterruptedException e) {
            Log.d(TAG, "USBInterfaceNordic stop interrupted: " + e.getMessage());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mRxThread = null;
    }

    private void startRx() {
        Log.d(TAG, "USBInterfaceNordic - startRx");

        // Without an open port no thread is created, and receive() can only time out.
        if (!isReady()) {
            Log.e(TAG, "startRx: device not open");
            return;
        }

        mRxThread = new Thread() {
            @Override
            public void run() {
                int len = -1;

                byte[] buf = new byte[READ_LENGTH];
                int bufLen;
                byte[] actualBuf;

                int i;
                // Number of bytes of an incomplete frame kept at the start of buf from earlier
                // reads.
                int bufferOffset = 0;
                int tlvLength = 0;
                byte[] tlvValue;

                while (doRunRx.get()) {
                    // Read from the USB port
                    len = -1;
                    try {
                        // An IOException leaves len at -1, so the read is logged as an error and
                        // the loop keeps polling.
                        len = mPort.read(inBuf, USB_TIMEOUT_MS);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (len == 0) {
                        continue;
                    }
                    if (len < 0) {
                        Log.e(TAG, "Error reading from USB connection");
                        continue;
                    }
                    // inBuf holds READ_LENGTH bytes, so len is capped to what the buffer can
                    // index.
                    if (len > READ_LENGTH) {
                        Log.w(TAG, "Read " + len + " bytes over USB, only using first " + READ_LENGTH);
                        len = READ_LENGTH;
                    }

                    // Data received by USB
                    Log.d(TAG, "Received " + len + " bytes.");
                    Log.d(TAG, "Received data: " + Utils.byteArrayToHexString(inBuf, len));

                    // Zero bytes are treated as noise only at a frame boundary, because mid-frame
                    // a zero can be a valid length byte.
                    if (bufferOffset == 0 && inBuf[0] == 0x00) {
                        Log.d(TAG, "Detected noise in the channel. Discarding garbage data...");
                        actualBuf = Utils.trimLeadingZeros(Arrays.copyOf(inBuf, len));
                        if (actualBuf == null) {
                            Log.d(TAG, "Invalid data, discarding package...");
                            // This permit has no frame behind it, so a waiting receive() wakes and
                            // returns null.
                            rxSem.release();
                            continue;
                        }
                        len = actualBuf.length;
                        Log.d(TAG, "Received " + len + " bytes.");
                        Log.d(TAG, "Recomputed data: " + Utils.byteArrayToHexString(actualBuf, len));
                    } else {
                        actualBuf = inBuf;
                    }

                    // Check consistency with the destination array
                    if (len + bufferOffset > READ_LENGTH) {
                        Log.d(TAG, "Invalid data, discarding package...");
                        rxSem.release();
                        continue;
                    }

                    // Concat actualBuf at the end of buf
                    System.arraycopy(actualBuf, 0, buf, bufferOffset, len);

                    // Data received by USB
                    bufLen = bufferOffset + len;
                    Log.d(TAG, "Buffer " + bufLen + " bytes.");
                    Log.d(TAG, "Buffer data: " + Utils.byteArrayToHexString(buf, bufLen));

                    // Read all received TLVs from the buffer--> buf
                    i = 0;
                    do {
                        Log.d(TAG, "Iteration with bufferIndex: " + i);

                        // Check if the TLV has a well defined header
                        if (bufLen < i + HEADER_LENGTH + 1) {
                            break;
                        }

                        // Get number of total bytes for the TLV object
                        tlvLength = ((0xFF & buf[i + 1]) << 8) | ((0xFF & buf[i + 2]) + HEADER_LENGTH);
                        if (tlvLength > MAX_BYTE_BUFFER) {
                            Log.d(TAG, "TLV Length is too large, discarding package...");
                            rxSem.release();
                            // Drop the whole buffer
                            i = bufLen;
                            break;
                        }

                        // Check if total bytes for the TLV have been received
                        if (i + tlvLength > bufLen) {
                            break;
                        }

                        // Get the TLV value's (array of bytes)
                        tlvValue = new byte[tlvLength];
                        System.arraycopy(buf, i, tlvValue, 0, tlvLength);

                        // Create a new TLV object with the read values
                        UWBTLV tlv = new UWBTLV(tlvValue);
                        Log.d(TAG, "Storing TLV... - " + Utils.byteArrayToHexString(tlv.getBytes()));

                        // Add the TLV to the received tlvs list
                        rxList.addLast(tlv);
                        // One permit per queued frame lets one receive() take it.
                        rxSem.release();

                        // Update the index for the buffer
                        i += tlvLength;
                    } while (i <= bufLen);

                    // Save the rest of the bytes of the data for next read
                    if (i < bufLen) {
                        bufferOffset = bufLen - i;
                        byte[] remainingBuf = new byte[bufferOffset];
                        System.arraycopy(buf, i, remainingBuf, 0, bufferOffset);
                        // The copy goes through a temporary array before the bytes are moved to
                        // the front of buf.
                        System.arraycopy(remainingBuf, 0, buf, 0, bufferOffset);

                        Log.d(TAG, "Stored buffer for next received data: " + Utils.byteArrayToHexString(buf, bufferOffset));
                        Log.d(TAG, "Stored bufferOffset: " + bufferOffset);
                    } else {
                        bufferOffset = 0;
                        Log.d(TAG, "Full TLV array was received");
                    }

                }

                // This final permit wakes a receive() that is still waiting, and that call then
                // returns null.
                rxSem.release();
                // Just in case calling thread is still waiting on signal
            }
        };
        // Set before the thread starts, so a stopRx() right after connect always ends the loop.
        doRunRx.set(true);
        mRxThread.start();
    }

    public void connectToUsbDevice() throws IOException {
        // Probe the device for a matching serial driver
        UsbSerialDriver driver = mNordicUsbProber.probeDevice(mUsbDevice);
        if (driver == null) {
            Log.e(TAG, "Invalid serial driver");
            throw new IOException();
        }

        // openDevice returns null, for example when the app lacks permission for the device, and
        // this is reported as an IOException.
        UsbDeviceConnection connection = mUsbManager.openDevice(driver.getDevice());
        if (connection == null) {
            // add UsbManager.requestPermission(driver.getDevice(), ..) handling here
            throw new IOException();
        }

        if (driver.getPorts().size() < 1) {
            throw new IOException("No enough serial ports detected");
        }
        // Only the first port is used, even if the driver reports more.
        mPort = driver.getPorts().get(0); // Most devices have just one port (port 0)
        mPort.open(connection);
        // Sets 115200 baud, 8 data bits, 1 stop bit and no parity.
        mPort.setParameters(115200, 8, 1, UsbSerialPort.PARITY_NONE);


    }

}
