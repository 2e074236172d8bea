/*
 * Watches USB attach, detach and permission broadcasts, asks for permission for devices whose
 * vendor id is in UWBInterfaceImplEnum, and opens a UWBInterface implementation chosen by vendor
 * id. Each stage is reported to a Listener. initialize must come first: it stores the listener,
 * registers the receiver and scans devices that are already attached. deinitialize clears the
 * listener, cancels the stored permission intent, unregisters the receiver and closes the
 * interface. At most one interface is held in mUWBInterface, because usbConnect closes the
 * previous one before creating the next.
 */
package com.pridanix.uwbtoolboxapp.usbcomm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.pridanix.uwbtoolboxapp.usbcomm.uwbinterfaceimpl.UWBInterfaceImplEnum;
import com.pridanix.uwbtoolboxapp.usbcomm.uwbinterfaceimpl.UWBInterfaceImplUSBNordic;
import com.pridanix.uwbtoolboxapp.usbcomm.uwbinterfaceimpl.UWBInterfaceImplUSBShield;
import com.pridanix.uwbtoolboxapp.uwb.interfaces.UWBInterface;

import java.util.HashMap;
import java.util.Objects;

public class USBManager {

    public static final String TAG = "com.pridanix.uwbtoolboxapp.usbcomm.USBManager";
    /**
     * This custom action is both the action of the permission reply intent and an entry in the
     * receiver's filter, so permission results come back to mUsbReceiver.
     */
    private static String ACTION_USB_PERMISSION = "com.pridanix.uwbtoolboxapp.usbcomm.USBManager.USB_REQUEST_PERMISSION";

    private UWBInterface mUWBInterface;
    private Context mContext;
    private PendingIntent mPendingIntent;
    private Listener mListener;

    /**
     * Registered in initialize, this receiver branches on the intent action: attach, the
     * permission reply, or detach.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"USB Broadcast received: " + intent.getAction());

            UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if (Objects.equals(intent.getAction(), UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                // onUSBDeviceConnected fires for any attached device, before the vendor check
                // filters it.
                mListener.onUSBDeviceConnected();

                Log.d(TAG, "USB Device attached VendorId: " + usbDevice.getVendorId());

                // Check if device is valid for the current board
                if (!isValidUsbDeviceVendor(usbDevice)) {
                    // Invalid USB Device attached... Ignore it...
                    return;
                }

                // For both supported vendors, the receiving thread pauses for
                // SHIELD_COLD_WARMUP_TIMEOUT milliseconds before the permission check or connect.
                // If interrupted, it logs and carries on.
                if (usbDevice.getVendorId() == UWBInterfaceImplEnum.USB_VENDOR_ID_SHIELD.getValue() ||
                        usbDevice.getVendorId() == UWBInterfaceImplEnum.USB_VENDOR_ID_NORDIC.getValue()) {
                    try {
                        Log.d(TAG, "USB Broadcast received - Workaround for UWB Shield boot-up");
                        // Give the board time to boot up before talking to it
                        Thread.sleep(Constants.SHIELD_COLD_WARMUP_TIMEOUT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (usbManager.hasPermission(usbDevice)) {
                    //we already have permission to talk to the device
                    Log.d(TAG, "Permission to USB device already granted...");
                    usbConnect(usbManager, usbDevice);
                } else {
                    //get permission to talk to the device
                    Log.d(TAG, "Compatible USB board detected. Requesting permissions...");
                    // FLAG_CANCEL_CURRENT replaces any earlier permission intent. The intent is
                    // kept in a field so deinitialize can cancel it.
                    mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_CANCEL_CURRENT);
                    usbManager.requestPermission(usbDevice, mPendingIntent);
                }
            } else if (Objects.equals(intent.getAction(), ACTION_USB_PERMISSION)) {

                Log.d(TAG, "USB Device permission event");

                // The reply carries the device in EXTRA_DEVICE, and the grant is checked by asking
                // the UsbManager again.
                if (usbManager.hasPermission(usbDevice)) {
                    Log.d(TAG, "Permission to USB device granted");
                    mListener.onUSBPermissionAccepted();
                    usbConnect(usbManager, usbDevice);
                } else {
                    Log.d(TAG, "Permission to USB device rejected");
                    mListener.onUSBPermissionRejected();
                }
            } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                Log.d(TAG, "USB device removed");
                // The interface is closed before the listener is told, so the listener sees no
                // open interface afterwards.
                usbDisconnect();
                mListener.onUSBDeviceDisconnected();
            }
        }
    };

    public USBManager(Context context) {
        mContext = context;
    }

    public void initialize(Listener listener) {

        Log.d(TAG, "Initializing USBManager");

        mListener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);

        Log.d(TAG, "Registering receiver for USB connections... ");
        // The receiver is registered before discovery so that permission replies to requests made
        // during discovery are delivered.
        mContext.registerReceiver(mUsbReceiver, filter);

        // Search for connected USB devices upon startup
        Log.d(TAG, "Search for connected USB devices");
        discoverConnectedUsbDevices();
    }

    public void deinitialize() {

        Log.d(TAG, "Deinitializing USBManager");

        mListener = null;

        Log.d(TAG, "Cancel pending intent... ");
        // Only the intent created on the attach path is stored here, so it is null if that path
        // never requested permission.
        if (mPendingIntent != null) {
            mPendingIntent.cancel();
        }

        // Remove pending BROADCAST_ACTION
        try {
            mUsbReceiver.abortBroadcast();
        } catch (Exception e) {
            Log.d(TAG, "USB Broadcast was not active");
        }

        Log.d(TAG, "Receiver unregistered... ");
        mContext.unregisterReceiver(mUsbReceiver);

        Log.d(TAG, "Closing USB Connection");
        usbDisconnect();
    }

    public boolean isInitialized() {
        // Returns true only when an interface exists and reports itself ready.
        return mUWBInterface != null && mUWBInterface.isReady();
    }

    private void discoverConnectedUsbDevices() {
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        // An empty device list yields onUSBDeviceNotConnected. A non-empty list with no valid
        // vendor makes no listener call.
        if (usbDevices.isEmpty()) {
            // There are no USB devices connected
            mListener.onUSBDeviceNotConnected();
        } else {
            // Each valid device is connected in turn. Because usbConnect closes the previous
            // interface, only the last device connected stays open when several match.
            for (UsbDevice usbDevice : usbDevices.values()) {

                // Ignore devices with invalid vendor
                if (!isValidUsbDeviceVendor(usbDevice)) {
                    continue;
                }

                if (usbManager.hasPermission(usbDevice)) {
                    //we already have permission to talk to the device
                    Log.d(TAG, "Compatible USB board detected. Permissions granted...");
                    usbConnect(usbManager, usbDevice);
                } else {
                    //get permission to talk to the device
                    Log.d(TAG, "Compatible USB board detected. Requesting permissions...");
                    usbManager.requestPermission(usbDevice,
                            PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0));
                }
            }
        }
    }

    /**
     * Closes the previous interface, if any, then picks the interface implementation by vendor id.
     */
    private void usbConnect(UsbManager usbManager, UsbDevice usbDevice) {

        Log.d(TAG, "Usb Connect, VendorId: " + usbDevice.getVendorId());
        // Closing first keeps a single interface alive. Otherwise the old one would be dropped
        // without disconnect.
        usbDisconnect();

        // The Shield implementation is built from the context alone, while the Nordic one also
        // receives the manager and device.
        if (usbDevice.getVendorId() == UWBInterfaceImplEnum.USB_VENDOR_ID_SHIELD.getValue()) {
            Log.d(TAG, "UWBInterface is USB Shield");
            mUWBInterface = new UWBInterfaceImplUSBShield(mContext);
        } else if (usbDevice.getVendorId() == UWBInterfaceImplEnum.USB_VENDOR_ID_NORDIC.getValue()) {
            Log.d(TAG, "UWBInterface is Nordic");
            mUWBInterface = new UWBInterfaceImplUSBNordic(usbManager, usbDevice, mContext);
        }

        // The listener hears only of a successful connect. On failure no callback is made and the
        // object stays in mUWBInterface until the next disconnect.
        if (mUWBInterface != null && mUWBInterface.connect()) {
            mListener.onUSBUWBInterfaceReady(mUWBInterface);
        }
    }

    /**
     * Calling this with no interface does nothing, so both detach and deinitialize can call it
     * unconditionally.
     */
    private void usbDisconnect() {
        if (mUWBInterface != null) {
            mUWBInterface.disconnect();
            mUWBInterface = null;
        }
    }

    private boolean isValidUsbDeviceVendor(UsbDevice device) {
        // The attached device is accepted only if its vendor id is one of the UWBInterfaceImplEnum
        // values.
        return UWBInterfaceImplEnum.contains(device.getVendorId());
    }

    /**
     * Callbacks from the receiver and discovery; onUSBUWBInterfaceReady is called only after
     * connect returns true.
     */
    public interface Listener {
        void onUSBUWBInterfaceReady(UWBInterface uwbInterface);

        void onUSBDeviceConnected();

        void onUSBDeviceNotConnected();

        void onUSBDeviceDisconnected();

        void onUSBPermissionAccepted();

        void onUSBPermissionRejected();
    }
}
