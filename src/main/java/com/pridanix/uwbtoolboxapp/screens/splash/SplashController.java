/*
 * Driven by the activity: bindView first, then onStart, onStop and the permission result. onStart
 * shows the version and then either schedules the move to the menu or requests the camera
 * permission, at most once per controller instance. A grant schedules the delayed move, while a
 * refusal shows one of two declined dialogs, and any PromptDialogEvent from the shared bus then
 * navigates at once. onStop unregisters and cancels a pending move, so a splash left early never
 * navigates later; returning with the permission granted restarts the full pause from onStart.
 */
package com.pridanix.uwbtoolboxapp.screens.splash;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.pridanix.uwbtoolboxapp.screens.common.dialogs.DialogsEventBus;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.DialogsManager;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.promptdialog.PromptDialogEvent;
import com.pridanix.uwbtoolboxapp.screens.common.permissions.PermissionHelper;
import com.pridanix.uwbtoolboxapp.screens.common.screensnavigator.ScreensNavigator;

/**
 * Shows the app version, asks once for the camera permission (the tracker's navigate view needs
 * it) and then moves on to the demo menu, after the splash pause or after the declined prompt.
 */
public class SplashController implements DialogsEventBus.Listener {

    /**
     * Any value works as long as it matches in onRequestPermissionResult, which uses it to ignore
     * results of other requests made by the activity.
     */
    private static final int REQUEST_CODE_CAMERA = 50;
    private static final long SPLASH_DURATION_MSECS = 2000;
    private static final String DIALOGTAG_CAMERAPERMISSIONDECLINEDTAG = "DIALOGTAG_CAMERAPERMISSIONDECLINEDTAG";

    private final ScreensNavigator mScreensNavigator;
    private final PermissionHelper mPermissionHelper;
    private final DialogsManager mDialogsManager;
    private final DialogsEventBus mDialogsEventBus;
    private final String mAppVersion;
    /**
     * Bound to the main looper, so the delayed navigation runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mToSelectDemoMenu = new Runnable() {
        @Override
        public void run() {
            mScreensNavigator.toSelectDemoMenu();
        }
    };

    private SplashView mView;
    /**
     * Set before the request, so a later onStart does not ask again; the answer arrives only
     * through onRequestPermissionResult.
     */
    private boolean mIsPermissionRequested = false;

    public SplashController(ScreensNavigator screensNavigator,
                            PermissionHelper permissionHelper,
                            DialogsManager dialogsManager,
                            DialogsEventBus dialogsEventBus,
                            String appVersion) {
        mScreensNavigator = screensNavigator;
        mPermissionHelper = permissionHelper;
        mDialogsManager = dialogsManager;
        mDialogsEventBus = dialogsEventBus;
        mAppVersion = appVersion;
    }

    public void bindView(SplashView view) {
        mView = view;
    }

    public void onStart() {
        mDialogsEventBus.registerListener(this);
        // bindView must have been called before this point, otherwise mView is null here.
        mView.showAppVersion(mAppVersion);

        if (mPermissionHelper.hasPermission(Manifest.permission.CAMERA)) {
            scheduleSelectDemoMenu();
        } else if (!mIsPermissionRequested) {
            mIsPermissionRequested = true;
            mPermissionHelper.requestPermission(Manifest.permission.CAMERA, REQUEST_CODE_CAMERA);
        }
    }

    public void onStop() {
        mDialogsEventBus.unregisterListener(this);
        // Cancels a pending move, so navigation cannot fire while the splash is stopped.
        mHandler.removeCallbacks(mToSelectDemoMenu);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_CAMERA) {
            return;
        }
        // An empty grantResults, which is what an interrupted request returns, is treated as a
        // refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scheduleSelectDemoMenu();
        } else if (mPermissionHelper.isPermissionDeclinedForever(Manifest.permission.CAMERA)) {
            mDialogsManager.showCameraPermissionDeclinedDontAskAgainDialog(DIALOGTAG_CAMERAPERMISSIONDECLINEDTAG);
        } else {
            mDialogsManager.showCameraPermissionDeclinedDialog(DIALOGTAG_CAMERAPERMISSIONDECLINEDTAG);
        }
    }

    @Override
    public void onDialogEvent(Object event) {
        // The only prompt of the splash is the camera-declined one; any answer opens the menu.
        if (event instanceof PromptDialogEvent) {
            mScreensNavigator.toSelectDemoMenu();
        }
    }

    private void scheduleSelectDemoMenu() {
        // Removing first keeps at most one pending move. For example, a grant result followed by
        // another onStart with the permission held schedules twice, and without this the menu
        // would be opened twice, 2000 ms apart.
        mHandler.removeCallbacks(mToSelectDemoMenu);
        mHandler.postDelayed(mToSelectDemoMenu, SPLASH_DURATION_MSECS);
    }
}
