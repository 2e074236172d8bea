/*
 * Runs the distance alert demo. It waits for the USB layer to supply a UWB interface, starts the
 * alert application on it, and turns each tag reading into a row of a list shared with the view.
 * The list holds two threshold lines plus one row per tag MAC, sorted by distance so the lines
 * split tags into range bands. A timer drops rows that have not been refreshed for five seconds.
 * mScreenState records the active mode or dialog, so USB callbacks and dialog events choose their
 * next step from it. bindView must come before onStart, and onStop undoes what onStart set up.
 */
package com.pridanix.uwbtoolboxapp.screens.distancealert;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pridanix.uwbtoolboxapp.model.MKTag;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.DialogsEventBus;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.DialogsManager;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.promptdialog.PromptDialogEvent;
import com.pridanix.uwbtoolboxapp.screens.common.screensnavigator.ScreensNavigator;
import com.pridanix.uwbtoolboxapp.screens.common.toastshelper.ToastsHelper;
import com.pridanix.uwbtoolboxapp.screens.distancealert.adapters.DistanceAlertRecyclerItem;
import com.pridanix.uwbtoolboxapp.usbcomm.USBManager;
import com.pridanix.uwbtoolboxapp.utils.Utils;
import com.pridanix.uwbtoolboxapp.uwb.UWBManager;
import com.pridanix.uwbtoolboxapp.uwb.interfaces.UWBInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DistanceAlertController implements DistanceAlertView.Listener,
        USBManager.Listener,
        DialogsEventBus.Listener {

    /**
     * Tags passed to the dialogs manager, one per error dialog this screen can show.
     */
    private static final String DIALOGTAG_DISTANCEALERTAAPPFAILEDTAG = "DIALOGTAG_DISTANCEALERTAAPPFAILEDTAG";
    private static final String DIALOGTAG_USBDEVICENOTCONNECTEDTAG = "DIALOGTAG_USBDEVICENOTCONNECTEDTAG";
    private static final String DIALOGTAG_USBPERMISSIONREJECTEDTAG = "DIALOGTAG_USBPERMISSIONREJECTEDTAG";
    private static final String DIALOGTAG_UWBCOMMUNICATIONERRORTAG = "DIALOGTAG_UWBCOMMUNICATIONERRORTAG";
    private static final int THRESHOLD_LIMIT_FARRANGE = 1000;
    private static final int THRESHOLD_LIMIT_MEDIUMRANGE = 200;
    private static final int THRESHOLD_LIMIT_CLOSERANGE = 100;
    private static final String SAVED_STATE_SCREEN_STATE = "SAVED_STATE_SCREEN_STATE";
    /**
     * A row expires once its newest reading is more than 5000 ms old, and the expiry check runs
     * every 1000 ms.
     */
    private static final int TAG_REMOVE_TIMEOUT_MSECS = 5 * 1000;
    private static final int TAG_REMOVE_REFRESH_TIMEOUT_MSECS = 1 * 1000;
    /**
     * This state is saved across recreation and tells onDialogEvent what a dialog button press
     * means.
     */
    private enum ScreenState {
        SCREEN_SHOWN,
        DISTANCEALERTDEMO_RUNNING,
        DIALOG_USBDEVICENOTCONNECTED__DIALOG_SHOWN,
        DIALOG_USBPERMISSIONREJECTED_DIALOG_SHOWN,
        DIALOG_UWBCOMMUNICATIONERROR_SHOWN,
        DIALOG_DISTANCEALERTAAPPFAILED_SHOWN
    }
    private USBManager mUSBManager;
    private DialogsManager mDialogsManager;
    private DialogsEventBus mDialogsEventBus;
    private DistanceAlertView mView;
    /**
     * Handed to the view in onStart; rows are changed in place and the view is then told to
     * refresh through update().
     */
    private List<DistanceAlertRecyclerItem> mDistanceAlertItemList = new ArrayList<>();
    /**
     * Null until onUSBUWBInterfaceReady supplies an interface; every use below checks for null
     * first.
     */
    private UWBManager mUWBManager;

    private List<MKTag> mFarRangeTagsList = new ArrayList<>();
    private List<MKTag> mMediumRangeTagsList = new ArrayList<>();
    private List<MKTag> mCloseRangeTagsList = new ArrayList<>();
    /**
     * Bundle from the activity after a recreation; onStart reads it to restore mScreenState.
     */
    private Bundle mSavedInstanceState = null;
    private ScreenState mScreenState = ScreenState.SCREEN_SHOWN;
    private Timer mExpiredTagsTimer = new Timer();
    private final ScreensNavigator mScreensNavigator;
    private final ToastsHelper mToastsHelper;

    public DistanceAlertController(ScreensNavigator screensNavigator,
                                   ToastsHelper toastshelper,
                                   DialogsManager dialogsManager,
                                   DialogsEventBus dialogsEventBus,
                                   USBManager usbManager) {
        mScreensNavigator = screensNavigator;
        mToastsHelper = toastshelper;
        mUSBManager = usbManager;
        mDialogsManager = dialogsManager;
        mDialogsEventBus = dialogsEventBus;
    }

    public void bindView(DistanceAlertView view) {
        mView = view;
    }

    public void setInstanceState(Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
    }

    /**
     * Only the screen state is saved; tag rows are rebuilt without tags in onStart.
     */
    public Bundle saveInstanceState(Bundle outState) {
        outState.putSerializable(SAVED_STATE_SCREEN_STATE, mScreenState);

        return outState;
    }

    public void onStart() {
        if (mSavedInstanceState != null) {
            mScreenState = (ScreenState) mSavedInstanceState.getSerializable(SAVED_STATE_SCREEN_STATE);
        }

        mView.registerListener(this);
        mDialogsEventBus.registerListener(this);
        // The list is bound before it is rebuilt. clear() keeps the same list object, so the
        // view's binding stays valid while old tag rows are dropped.
        mView.bindDistanceAlertItemList(mDistanceAlertItemList);

        initializeRecyclerItemList();

        // The USB manager reports back through the USBManager.Listener callbacks below, and those
        // callbacks start the demo.
        initializeUSBManager();
    }

    public void onStop() {
        mView.unregisterListener(this);
        mDialogsEventBus.unregisterListener(this);

        // Stops the demo and its expiry timer before the USB manager is released.
        deinitializeUSBManager();
    }

    @Override
    public void onCloseButtonClicked() {
        mScreensNavigator.toSelectDemoMenu();
    }

    private void initializeUSBManager() {
        mUSBManager.initialize(this);
    }

    private void deinitializeUSBManager() {
       stopDistanceAlertApp();

        mUSBManager.deinitialize();
    }

    private void onDistanceAlertTagNotification(DistanceAlertNotification notification) {

        // The order matters: the row is updated first, then the list is re-sorted, then the view
        // is repainted.
        processNotification(notification);
        sortRecyclerItems();
        updateDistanceAlertView();
    }

    private void processNotification(DistanceAlertNotification notification) {
        // Threshold lines have no notification, so they are skipped. The first row with the same
        // MAC string takes the new reading, so each tag keeps one row. An unknown MAC is appended,
        // and the sort that follows puts it in place.
        for (DistanceAlertRecyclerItem recyclerItem: mDistanceAlertItemList) {
            if (!recyclerItem.isThresholdLine() &&
                    recyclerItem.getNotification().getTag().getMac().equals(notification.getTag().getMac())) {
               recyclerItem.setNotification(notification);
                return;
            }
        }

        mDistanceAlertItemList.add(new DistanceAlertRecyclerItem(notification));
    }

    private void sortRecyclerItems() {
        Collections.sort(mDistanceAlertItemList, new Comparator<DistanceAlertRecyclerItem>() {
            @Override
            public int compare(DistanceAlertRecyclerItem t1, DistanceAlertRecyclerItem t2) {
                int t1_val, t2_val;
                if (t1.isThresholdLine() && t2.isThresholdLine()) {
                    t1_val = t1.getThresholdLimit();
                    t2_val = t2.getThresholdLimit();
                } else if ( t1.isThresholdLine()) {
                    t1_val = t1.getThresholdLimit();
                    t2_val = t2.getNotification().getDistance();
                } else if (t2.isThresholdLine()) {
                    t1_val = t1.getNotification().getDistance();
                    t2_val = t2.getThresholdLimit();
                } else {
                    t1_val = t1.getNotification().getDistance();
                    t2_val = t2.getNotification().getDistance();
                }
                // Collections.sort is stable, so a tag at exactly a limit keeps its earlier
                // position relative to that line.
                return t1_val - t2_val;
            }
        });
    }

    private void initializeRecyclerItemList() {
        mDistanceAlertItemList.clear();

        mDistanceAlertItemList.add(new DistanceAlertRecyclerItem(THRESHOLD_LIMIT_CLOSERANGE));
        mDistanceAlertItemList.add(new DistanceAlertRecyclerItem(THRESHOLD_LIMIT_MEDIUMRANGE));
    }

    private void updateDistanceAlertView() {
        // The repaint is posted to the main looper, so the view is updated on the main thread
        // whichever thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mView.update();
            }
        });
    }

    /**
     * Removes expired tags from list.
     */
    private void removeExpiredNotifications() {
        // Rows are collected first and removed afterwards, because removing during the for-each
        // would throw ConcurrentModificationException. Example: a reading stamped at 10000 ms is
        // removed at the first check after 15000 ms.
        List<DistanceAlertRecyclerItem> toBeRemovedList = new ArrayList<>();
        for (DistanceAlertRecyclerItem recyclerItem: mDistanceAlertItemList) {
            if (!recyclerItem.isThresholdLine() &&
                    recyclerItem.getNotification().getTimeStamp() + TAG_REMOVE_TIMEOUT_MSECS < System.currentTimeMillis())
                toBeRemovedList.add(recyclerItem);
        }

        // The view is repainted only when at least one row was removed.
        if (!toBeRemovedList.isEmpty()) {
            mDistanceAlertItemList.removeAll(toBeRemovedList);
            //Update data set
            updateDistanceAlertView();
        }
    }

    private void startDistanceAlertApp() {
        // There are three outcomes: no ready manager shows the communication error dialog, a
        // refused start shows the failed dialog, and success marks the demo running and starts
        // expiry checks.
        if (mUWBManager != null && mUWBManager.isReady()) {

            if (mUWBManager.startDistanceAlertApp(new UWBManager.DistanceAlertListener() {
                @Override
                public void onDistanceAlertNotification(byte[] deviceMacAddress, String deviceName, short distance, byte threshold) {

                    // The MAC bytes become a hex string, and processNotification uses that string
                    // to match rows.
                    MKTag tag = new MKTag(deviceName, Utils.byteArrayToHexString(deviceMacAddress));
                    DistanceAlertNotification notification =
                            new DistanceAlertNotification(tag, distance, threshold);
                    onDistanceAlertTagNotification(notification);
                }
            })) {
                mScreenState = ScreenState.DISTANCEALERTDEMO_RUNNING;
                // A cancelled Timer and a scheduled TimerTask cannot be reused, so every start
                // gets a new timer with a new task at TAG_REMOVE_REFRESH_TIMEOUT_MSECS interval.
                // The list is the adapter's, so the task edits it on the main looper.
                mExpiredTagsTimer.cancel();
                mExpiredTagsTimer = new Timer();
                mExpiredTagsTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                removeExpiredNotifications();
                            }
                        });
                    }
                }, TAG_REMOVE_REFRESH_TIMEOUT_MSECS, TAG_REMOVE_REFRESH_TIMEOUT_MSECS);
            } else {
                showDistanceAlertAppFailed();
            }
        } else {
            showUwbInterfaceCommunicationErrorDialog();
        }
    }

    private void stopDistanceAlertApp() {

        // The next start schedules on a new Timer.
        mExpiredTagsTimer.cancel();

        // The screen state falls back to SCREEN_SHOWN only when a UWB manager exists.
        if (mUWBManager != null) {
            if (!mUWBManager.stopDistanceAlertApp()) {
                mToastsHelper.notifyGenericMessage("Could not stop distance alert application. If the " +
                        "problem persists, please try to reset the board.");
            }
            mScreenState = ScreenState.SCREEN_SHOWN;
        }
    }

    private void showUwbInterfaceCommunicationErrorDialog() {
        mScreenState = ScreenState.DIALOG_UWBCOMMUNICATIONERROR_SHOWN;
        mDialogsManager.showUwbInterfaceCommunicationErrorDialog(DIALOGTAG_UWBCOMMUNICATIONERRORTAG);
    }

    private void showDistanceAlertAppFailed() {
        mScreenState = ScreenState.DIALOG_DISTANCEALERTAAPPFAILED_SHOWN;
        mDialogsManager.showDistanceAlertAppFailed(DIALOGTAG_DISTANCEALERTAAPPFAILEDTAG);
    }

    @Override
    public void onUSBDeviceConnected() {
    }

    @Override
    public void onUSBUWBInterfaceReady(UWBInterface uwbInterface) {
        mUWBManager = new UWBManager(uwbInterface);
        // While the not-connected dialog is open, nothing starts automatically; a button press on
        // that dialog starts the demo through onDialogEvent.
        if (mScreenState != ScreenState.DIALOG_USBDEVICENOTCONNECTED__DIALOG_SHOWN) {
            startDistanceAlertApp();
        }
    }

    @Override
    public void onUSBDeviceDisconnected() {
        // Stops only a running demo, but the not-connected dialog is shown in every case.
        if (mScreenState == ScreenState.DISTANCEALERTDEMO_RUNNING) {
            stopDistanceAlertApp();
        }
        mScreenState = ScreenState.DIALOG_USBDEVICENOTCONNECTED__DIALOG_SHOWN;
        mDialogsManager.showUsbDeviceNotConnectedDialog(DIALOGTAG_USBDEVICENOTCONNECTEDTAG);
    }

    @Override
    public void onUSBPermissionAccepted() {

    }

    @Override
    public void onUSBPermissionRejected() {
        mScreenState = ScreenState.DIALOG_USBPERMISSIONREJECTED_DIALOG_SHOWN;
        mDialogsManager.showUsbPermissionRejectedDialog(DIALOGTAG_USBPERMISSIONREJECTEDTAG);
    }

    @Override
    public void onUSBDeviceNotConnected() {
        mScreenState = ScreenState.DIALOG_USBDEVICENOTCONNECTED__DIALOG_SHOWN;
        mDialogsManager.showUsbDeviceNotConnectedDialog(DIALOGTAG_USBDEVICENOTCONNECTEDTAG);
    }

    @Override
    public void onDialogEvent(Object event) {
        // The clicked button matters only in the failed-start state; in the other states any press
        // leads to the same step.
        if (event instanceof PromptDialogEvent) {
            switch (mScreenState) {
                case DIALOG_USBDEVICENOTCONNECTED__DIALOG_SHOWN:
                    // If a ready interface arrived while the dialog was open, the demo starts;
                    // otherwise the user returns to the demo menu.
                    if (mUWBManager == null || !mUWBManager.isReady()) {
                        mScreensNavigator.toSelectDemoMenu();
                        return;
                    }
                    startDistanceAlertApp();
                    break;

                case DIALOG_USBPERMISSIONREJECTED_DIALOG_SHOWN:
                    mScreensNavigator.toSelectDemoMenu();
                    break;
                case DIALOG_UWBCOMMUNICATIONERROR_SHOWN:
                    mScreensNavigator.toSelectDemoMenu();
                    break;
                case DIALOG_DISTANCEALERTAAPPFAILED_SHOWN:
                    PromptDialogEvent promptDialogEvent = (PromptDialogEvent) event;
                    // POSITIVE retries the start, which can show the failed dialog again; any
                    // other button returns to the menu.
                    switch (promptDialogEvent.getClickedButton()) {
                        case POSITIVE:
                            startDistanceAlertApp();
                            break;
                        case CANCELLED:
                        case NEGATIVE:
                        default:
                            mScreensNavigator.toSelectDemoMenu();
                            break;
                    }
                    break;
            }
        }
    }
}
