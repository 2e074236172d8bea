/*
 * Builds the objects of each screen on demand by combining this activity with the app-wide
 * CompositionRoot. Every method except getContext and getDialogsEventBus constructs new instances
 * on each call, so two controllers built from one root never share a navigator, toast helper,
 * dialogs manager, permission helper or USB manager. The dialogs event bus is the one exception:
 * it is always fetched from the app-wide root, which is how controllers and the dialogs they open
 * reach the same bus. Controllers get their helpers through constructor arguments, so these
 * getters are the single place where a screen's dependencies are chosen.
 */
package com.pridanix.uwbtoolboxapp.common.dependencyinjection;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;

import com.pridanix.uwbtoolboxapp.screens.common.ViewFactory;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.DialogsEventBus;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.DialogsManager;
import com.pridanix.uwbtoolboxapp.screens.common.permissions.PermissionHelper;
import com.pridanix.uwbtoolboxapp.screens.common.screensnavigator.ScreensNavigator;
import com.pridanix.uwbtoolboxapp.screens.common.toastshelper.ToastsHelper;
import com.pridanix.uwbtoolboxapp.screens.distancealert.DistanceAlertController;
import com.pridanix.uwbtoolboxapp.screens.splash.SplashController;
import com.pridanix.uwbtoolboxapp.screens.tracker.TrackerController;
import com.pridanix.uwbtoolboxapp.screens.tracker.locationview.rendering.SurfaceViewRenderer;
import com.pridanix.uwbtoolboxapp.usbcomm.USBManager;

/**
 * Per-screen composition root: builds the objects of one activity (and of the dialogs it shows)
 * from that activity and the app-wide CompositionRoot.
 */
public class ControllerCompositionRoot {

    private final CompositionRoot mCompositionRoot;
    private final FragmentActivity mActivity;

    public ControllerCompositionRoot(CompositionRoot compositionRoot, FragmentActivity activity) {
        mCompositionRoot = compositionRoot;
        mActivity = activity;
    }

    private Context getContext() {
        return mActivity;
    }

    public ViewFactory getBaseViewFactory() {
        return new ViewFactory(LayoutInflater.from(getContext()));
    }

    /**
     * Delegated to the app-wide root rather than built here, because dialogs build their own
     * ControllerCompositionRoot (see BaseDialog) and must still reach the bus through the same
     * CompositionRoot the controllers use.
     */
    public DialogsEventBus getDialogsEventBus() {
        return mCompositionRoot.getDialogsEventBus();
    }

    public ToastsHelper getToastHelper() {
        return new ToastsHelper(getContext());
    }

    public ScreensNavigator getScreensNavigator() {
        return new ScreensNavigator(mActivity);
    }

    private DialogsManager getDialogsManager() {
        // The support fragment manager ties shown dialogs to this activity, so they are restored
        // with it.
        return new DialogsManager(getContext(), mActivity.getSupportFragmentManager());
    }

    private PermissionHelper getPermissionHelper() {
        return new PermissionHelper(mActivity);
    }

    private USBManager getUSBManager() {
        return new USBManager(getContext());
    }

    /**
     * Reads versionName from this app's own package info; the NameNotFoundException is caught and
     * an empty version is passed on, so a failed lookup never stops the splash screen.
     */
    private String getAppVersion() {
        try {
            return getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public SplashController getSplashController() {
        return new SplashController(getScreensNavigator(), getPermissionHelper(),
                getDialogsManager(), getDialogsEventBus(), getAppVersion());
    }

    /**
     * Besides the shared pieces, the tracker gets a renderer built on the activity context and a
     * USB manager of its own; the distance alert controller below builds another USB manager, so
     * the two screens never hold the same instance.
     */
    public TrackerController getTrackerController() {
        return new TrackerController(getScreensNavigator(), getToastHelper(),
                new SurfaceViewRenderer(getContext()), getPermissionHelper(), getDialogsManager(),
                getDialogsEventBus(), getUSBManager());
    }

    public DistanceAlertController getDistanceAlertController() {
        return new DistanceAlertController(getScreensNavigator(), getToastHelper(),
                getDialogsManager(), getDialogsEventBus(), getUSBManager());
    }
}
