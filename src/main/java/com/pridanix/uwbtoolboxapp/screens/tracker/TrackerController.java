/*
 * Runs a UWB tag tracker screen. It reaches a UWB interface over USB and runs a BLE scan that
 * fills the add-tags dialog. It whitelists the chosen tags for ranging and turns each ranging
 * notification into radar points and, for one selected tag, a 3D arrow in the location view.
 * mScreenState is the shared state that decides how toggle clicks, prompt answers, USB events and
 * position updates are handled; each failure helper sets a dialog-specific value before showing
 * its dialog so onDialogEvent can route the answer. bindView must come before onStart,
 * setInstanceState before onStart to restore state, and onStop undoes what onStart set up.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pridanix.uwbtoolboxapp.model.MKTag;
import com.pridanix.uwbtoolboxapp.model.Position;
import com.pridanix.uwbtoolboxapp.model.TrackedTag;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.DialogsEventBus;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.DialogsManager;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.promptdialog.PromptDialogEvent;
import com.pridanix.uwbtoolboxapp.screens.common.permissions.PermissionHelper;
import com.pridanix.uwbtoolboxapp.screens.common.screensnavigator.ScreensNavigator;
import com.pridanix.uwbtoolboxapp.screens.common.toastshelper.ToastsHelper;
import com.pridanix.uwbtoolboxapp.screens.tracker.addtagsdialog.AddTagsDialogEvent;
import com.pridanix.uwbtoolboxapp.screens.tracker.locationview.rendering.SurfaceViewRenderer;
import com.pridanix.uwbtoolboxapp.screens.tracker.navigatetagdialog.NavigateTagDialogEvent;
import com.pridanix.uwbtoolboxapp.screens.tracker.radarview.RadarPoint;
import com.pridanix.uwbtoolboxapp.screens.tracker.trackerdialogs.confirmremovedialog.RemoveTagDialogEvent;
import com.pridanix.uwbtoolboxapp.support.ColorPicker;
import com.pridanix.uwbtoolboxapp.usbcomm.USBManager;
import com.pridanix.uwbtoolboxapp.utils.Utils;
import com.pridanix.uwbtoolboxapp.uwb.UWBManager;
import com.pridanix.uwbtoolboxapp.uwb.interfaces.UWBInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives view clicks, dialog results, navigation info from the renderer and USB lifecycle
 * callbacks, all handled against mScreenState.
 */
public class TrackerController implements TrackerView.Listener, DialogsEventBus.Listener, SurfaceViewRenderer.Listener, USBManager.Listener {
    private final ScreensNavigator mScreensNavigator;
    private final ToastsHelper mToastsHelper;

    private TrackerView mView;
    private SurfaceViewRenderer mSurfaceViewRenderer;
    private PermissionHelper mPermissionHelper;
    private DialogsManager mDialogsManager;
    private DialogsEventBus mDialogsEventBus;
    private USBManager mUSBManager;
    private ColorPicker mColorPicker;

    /**
     * Tags currently being ranged, each holding a colour taken from mColorPicker; onStart binds
     * this same instance to the view, so it is only ever mutated in place, never replaced.
     */
    private List<TrackedTag> mTrackedTagsList = new ArrayList<>();
    /**
     * Tags found by the BLE scan; the add dialog gets this list and its selected positions index
     * into it, so entries must keep their order until SAVE is handled; it is cleared after every
     * add dialog event.
     */
    private List<MKTag> mAddTagsList = new ArrayList<>();

    /**
     * Null until onUSBUWBInterfaceReady; every uwbManager helper except uwbManagerStopTrackerApp
     * checks both null and isReady before using it.
     */
    private UWBManager mUWBManager;
    /**
     * Set from the navigate dialog and matched by MAC against each ranging notification in
     * refreshPositionsList.
     */
    private TrackedTag mLocationTrackedTag;
    private boolean isLocationViewEnabled = false;


    private static final String SAVED_STATE_SCREEN_STATE = "SAVED_STATE_SCREEN_STATE";
    private static final int REQUEST_CODE_CAMERA = 50;


    private static final String DIALOGTAG_ADDUWBTAGS = "DIALOGTAG_ADDUWBTAGS";
    private static final String DIALOGTAG_NAVIGATETAG = "DIALOGTAG_NAVIGATETAG";
    private static final String DIALOGTAG_DELETETAG = "DIALOGTAG_DELETETAG";
    private static final String DIALOGTAG_CAMERAPERMISSIONREJECTEDTAG = "DIALOGTAG_CAMERAPERMISSIONREJECTEDTAG";
    private static final String DIALOGTAG_NOTRACKEDTAG = "DIALOGTAG_NOTRACKEDTAG";
    private static final String DIALOGTAG_USBDEVICENOTCONNECTEDTAG = "DIALOGTAG_USBDEVICENOTCONNECTEDTAG";
    private static final String DIALOGTAG_USBPERMISSIONREJECTEDTAG = "DIALOGTAG_USBPERMISSIONREJECTEDTAG";
    private static final String DIALOGTAG_UWBCOMMUNICATIONERRORTAG = "DIALOGTAG_UWBCOMMUNICATIONERRORTAG";
    private static final String DIALOGTAG_TRACKERAPPFAILEDTAG = "DIALOGTAG_TRACKERAPPFAILEDTAG";
    private static final String DIALOGTAG_BLESCANFAILEDTAG = "DIALOGTAG_BLESCANFAILEDTAG";

    private Bundle mSavedInstanceState = null;

    /**
     * All prompt dialogs answer with the same PromptDialogEvent type, so the DIALOG_*_SHOWN values
     * are what tell onDialogEvent which prompt was answered.
     */
    enum ScreenState{
        RADAR_SHOWN,
        LOCATION_SHOWN,
        DIALOG_SHOWN,
        DIALOG_CANCELLED,
        DIALOG_USBDEVICENOTCONNECTED__DIALOG_SHOWN,
        DIALOG_USBPERMISSIONREJECTED_DIALOG_SHOWN,
        DIALOG_UWBCOMMUNICATIONERROR_SHOWN,
        DIALOG_TRACKERAPPFAILED_SHOWN,
        DIALOG_BLESCANFAILED_SHOWN,
    }

    /**
     * Written to the bundle by saveInstanceState and read back in onStart.
     */
    private ScreenState mScreenState = ScreenState.RADAR_SHOWN;


    public TrackerController(
        ScreensNavigator screensNavigator,
        ToastsHelper toastsHelper,
        SurfaceViewRenderer surfaceViewRenderer,
        PermissionHelper permissionHelper,
        DialogsManager dialogsManager,
        DialogsEventBus dialogsEventBus,
        USBManager usbManager
    ) {
        mScreensNavigator = screensNavigator;
        mToastsHelper = toastsHelper;
        mSurfaceViewRenderer = surfaceViewRenderer;
        mPermissionHelper = permissionHelper;
        mDialogsManager = dialogsManager;
        mDialogsEventBus = dialogsEventBus;
        mUSBManager = usbManager;

        mColorPicker = new ColorPicker();
    }

    public void bindView(TrackerView view) {
        mView = view;
    }

    public void setInstanceState(Bundle savedInstanceState){
        mSavedInstanceState = savedInstanceState;
    }

    public Bundle saveInstanceState(Bundle outState){
        // putSerializable works directly because every Java enum is Serializable.
        outState.putSerializable(SAVED_STATE_SCREEN_STATE,mScreenState);
        return outState;
    }

    public void onStart() {
        // Restores from the bundle on every onStart while one is held, so after a restart the
        // saved state replaces whatever mScreenState held.
        if(mSavedInstanceState != null){
            mScreenState = (ScreenState)mSavedInstanceState.getSerializable(SAVED_STATE_SCREEN_STATE);
        }

        mView.registerListener(this);
        mDialogsEventBus.registerListener(this);
        mSurfaceViewRenderer.registerListener(this);

        // The view gets the live list, so later add, remove and clear calls are visible to it once
        // a refresh is requested.
        mView.bindTagList(mTrackedTagsList);

        // The renderer is set up before USB, because USB callbacks can start the tracker app and
        // push positions right away.
        initializeRenderer();
        initializeUSBManager();
    }

    public void onStop() {
        mView.unregisterListener(this);
        mDialogsEventBus.unregisterListener(this);
        mSurfaceViewRenderer.unregisterListener(this);

        // initializeRenderer can leave the renderer uninitialized when no session could be
        // created, so pause is called only when it exists.
        if (mSurfaceViewRenderer.isInitialized())
            mSurfaceViewRenderer.pause();

        // Stops the tracker app before releasing USB, since stopping it still needs the interface.
        deinitializeUSBManager();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    private void initializeRenderer(){
        // Runs its setup only once; if initializeRendererSession returns false nothing is set up
        // and the next onStart tries again. The resume/pause pair brings the surface up and then
        // leaves it paused until a tag is chosen in the navigate dialog.
        if (!mSurfaceViewRenderer.isInitialized()) {
            if (mSurfaceViewRenderer.initializeRendererSession()) {
                mSurfaceViewRenderer.setSurfaceView(mView.getSurfaceView());
                mSurfaceViewRenderer.initializeSurfaceView();
                mSurfaceViewRenderer.resume();
                mSurfaceViewRenderer.pause();
            }
        }
    }

    private boolean checkCameraPermission(){
        // The location view is only offered when the CAMERA permission is held.
        return mPermissionHelper.hasPermission(Manifest.permission.CAMERA);
    }

    @Override
    public void onCloseButtonClicked() {
        // Both views are hidden before leaving the screen.
        mView.hideRadarView();
        mView.hideLocationView();
        mScreensNavigator.toSelectDemoMenu();
    }

    @Override
    public void onAddTagsClicked() {
        // The state is set before the helpers below, so a failing whitelist clear or scan start
        // can overwrite it with its own error state. Tracking restarts from scratch: list emptied,
        // colours reset, radar blanked and whitelist cleared. The scan then fills mAddTagsList
        // while the dialog is open.
        mScreenState = ScreenState.DIALOG_SHOWN;

        mDialogsManager.showAddTagsDialog(DIALOGTAG_ADDUWBTAGS,mAddTagsList);

        mTrackedTagsList.clear();
        mColorPicker.reset();

        updateTrackedTagsInfoFull();
        updateRadarPoints(new ArrayList<RadarPoint>());

        uwbManagerClearWhiteList();
        uwbManagerStartDeviceScan();
    }

    @Override
    public void onTagClick(TrackedTag trackedTag) {
        // Nothing is removed here; removal waits for a POSITIVE answer in onDialogEvent.
        mDialogsManager.showConfirmDeleteTag(DIALOGTAG_DELETETAG,trackedTag);
    }

    @Override
    public void onToggleClicked(boolean isChecked) {
        // Only three cases act: turning on from RADAR_SHOWN, turning off from LOCATION_SHOWN, and
        // any toggle after a cancelled navigate dialog; every other state ignores the toggle.
        switch (mScreenState) {
            case RADAR_SHOWN:
                if(isChecked){
                    // With zero tracked tags there is nothing to navigate to, so the switch is
                    // forced back off.
                    if(mTrackedTagsList.isEmpty()){
                        // No tag tracked
                        mDialogsManager.showNoTagTrackedDialog(DIALOGTAG_NOTRACKEDTAG);
                        mScreenState = ScreenState.RADAR_SHOWN;
                        mView.setSwitchState(false);
                    }
                    else if(checkCameraPermission()) {
                        mDialogsManager.showNavigateTagDialog(DIALOGTAG_NAVIGATETAG, mTrackedTagsList);
                        mScreenState = ScreenState.DIALOG_SHOWN;
                    }
                    else{
                        // Without camera permission the location view is disabled in the view and
                        // the state stays RADAR_SHOWN.
                        mDialogsManager.showCameraPermissionDeclinedDialog(DIALOGTAG_CAMERAPERMISSIONREJECTEDTAG);
                        mScreenState = ScreenState.RADAR_SHOWN;
                        mView.disableLocationView();
                    }
                }
                break;
            case LOCATION_SHOWN:
                if(!isChecked){
                    // The renderer is paused before the radar comes back, matching the resume done
                    // when a tag was selected.
                    mSurfaceViewRenderer.pause();
                    switchToRadarView();
                }
                break;
            case DIALOG_CANCELLED:
                // This toggle only restores RADAR_SHOWN and does not act on isChecked.
                mScreenState = ScreenState.RADAR_SHOWN;
                break;
        }
    }

    @Override
    public void onUSBDeviceConnected() {
    }

    private void initializeUSBManager(){
        mUSBManager.initialize(this);
    }

    private void deinitializeUSBManager(){
        uwbManagerStopTrackerApp();
        mUSBManager.deinitialize();
    }

    private void updateTrackedTagsInfoFull() {
        mView.refreshTrackedTagsInfoFull();
    }

    private void updateTrackedTagsInfoDiff(){
        mView.refreshTrackedTagsInfoDiff(mTrackedTagsList);
    }

    private void switchToLocationView(){
        // Sets the flag, swaps which view is visible and moves to LOCATION_SHOWN, which enables
        // arrow and navigation updates.
        isLocationViewEnabled = true;
        mView.showLocationView();
        mView.hideRadarView();
        mScreenState = ScreenState.LOCATION_SHOWN;
    }

    private void switchToRadarView(){
        // The mirror of switchToLocationView; RADAR_SHOWN again lets the toggle open the navigate
        // dialog.
        isLocationViewEnabled = false;
        mView.showRadarView();
        mView.hideLocationView();
        mScreenState = ScreenState.RADAR_SHOWN;
    }

    @Override
    public void onDialogEvent(Object event) {
        // Any add dialog answer stops the BLE scan. On SAVE each selected position picks a
        // discovered tag. Example: positions [0, 2] over three discovered tags whitelist the first
        // and third. Each is added to the tracked list only if its whitelisting succeeds.
        if (event instanceof AddTagsDialogEvent) {
            // Set first, so an error dialog shown below keeps its own state.
            mScreenState = ScreenState.RADAR_SHOWN;
            uwbManagerStopDeviceScan();

            AddTagsDialogEvent addTagsDialogEvent = (AddTagsDialogEvent) event;
            switch (addTagsDialogEvent.getClickedButton()) {
                case SAVE:
                    for (int pos : addTagsDialogEvent.getSelectedTagsPositions()) {
                        MKTag tag = mAddTagsList.get(pos);
                        uwbManagerAddDeviceToWhiteList(tag);
                    }
                    break;
            }

            // Cleared so the next add dialog starts with an empty discovery list.
            mAddTagsList.clear();
        } else if (event instanceof NavigateTagDialogEvent) {
            NavigateTagDialogEvent navigateTagDialogEvent = (NavigateTagDialogEvent)event;
            switch (navigateTagDialogEvent.getClickedButton()) {
                case TAGSELECTED:
                    mLocationTrackedTag = navigateTagDialogEvent.getSelectedTag();
                    // The renderer is resumed before the view switch so the arrow can be drawn as
                    // soon as LOCATION_SHOWN is set.
                    mSurfaceViewRenderer.resume();
                    switchToLocationView();
                    break;
                case CANCEL:
                    // DIALOG_CANCELLED makes the next toggle event only reset the state.
                    mScreenState = ScreenState.DIALOG_CANCELLED;
                    mView.setSwitchState(false);
                    break;
            }
        } else if (event instanceof RemoveTagDialogEvent) {
            RemoveTagDialogEvent removeTagDialogEvent = (RemoveTagDialogEvent)event;
            // Only a POSITIVE answer removes the tag; any other answer leaves the list unchanged.
            if(removeTagDialogEvent.getClickedButton() == RemoveTagDialogEvent.Button.POSITIVE){
                removeTagFromList(removeTagDialogEvent.getTagToRemove());
            }
        } else if (event instanceof PromptDialogEvent) {
            // For a communication error or a refused USB permission, any answer leaves the screen.
            switch(mScreenState){
                case DIALOG_UWBCOMMUNICATIONERROR_SHOWN:
                case DIALOG_USBPERMISSIONREJECTED_DIALOG_SHOWN:
                    mScreensNavigator.toSelectDemoMenu();
                    break;
                case DIALOG_USBDEVICENOTCONNECTED__DIALOG_SHOWN:
                    // Starts the tracker app here only if the interface became ready while this
                    // dialog was shown, because onUSBUWBInterfaceReady skips the start in this
                    // state; otherwise it leaves the screen.
                    if(mUWBManager == null || !mUWBManager.isReady()){
                        mScreensNavigator.toSelectDemoMenu();
                    }
                    else{
                        uwbManagerStartTrackerApp();
                    }
                    break;
                case DIALOG_TRACKERAPPFAILED_SHOWN:
                    // POSITIVE retries the start, and any other button leaves the screen; a
                    // further failure shows the same prompt again.
                    switch(((PromptDialogEvent) event).getClickedButton()){
                        case POSITIVE:
                            uwbManagerStartTrackerApp();
                            break;
                        default:
                            mScreensNavigator.toSelectDemoMenu();
                            break;
                    }
                    break;
                case DIALOG_BLESCANFAILED_SHOWN:
                    switch(((PromptDialogEvent) event).getClickedButton()){
                        case POSITIVE:
                            uwbManagerStartDeviceScan();
                            break;
                        default:
                            mScreensNavigator.toSelectDemoMenu();
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void updateNavigationViewInfo(Position position) {
        if(mScreenState == ScreenState.LOCATION_SHOWN)
            mView.updateLocationViewInfo(position);
    }

    private void refreshPositionsList(MKTag tag, Position position){
        // Rebuilds the points from every tracked tag, not only the one just updated; tags without
        // a position yet are skipped, so a radar with three tags of which one has ranged shows one
        // point.
        List<RadarPoint> radarPointList = new ArrayList<>();
        for (TrackedTag trackedTag : mTrackedTagsList){
            if(trackedTag.getLastPosition() != null)
                radarPointList.add(new RadarPoint(trackedTag.getLastPosition(),trackedTag.getColor()));
        }

        updateRadarPoints(radarPointList);

        if(mScreenState == ScreenState.LOCATION_SHOWN) {
            // Only notifications for the selected tag move the arrow, using this position's
            // distance and angle1.
            if (mLocationTrackedTag.getMac().equals(tag.getMac())) {
                mSurfaceViewRenderer.update3DArrow(position.getDistance(), position.getAngle1(), 40);
            }
        }
    }

    private void updateRadarPoints(final List<RadarPoint> radarPointList){
        // Posting to the main Looper keeps the view work on the UI thread whichever thread calls
        // this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mView.updateRadarViewPositions(radarPointList);
            }
        });
    }

    private void updateTrackedTagsPosition(MKTag tag, Position position){
        // Tags are matched by MAC string, and every match is updated. The radar is rebuilt even
        // when no tracked tag matches.
        for (TrackedTag trackedTag : mTrackedTagsList){
            if(trackedTag.getMac().equals(tag.getMac())){
                trackedTag.updatePosition(position);
            }
        }

        refreshPositionsList(tag,position);
    }

    private void removeTagFromList(TrackedTag trackedTagToRemove){
        // The colour goes back to mColorPicker before the tag leaves the list. If the whitelist
        // removal fails there is only a toast; the tag is already gone locally.
        mColorPicker.releaseColor(trackedTagToRemove.getColor());
        mTrackedTagsList.remove(trackedTagToRemove);
        uwbManagerRemoveDeviceFromWhiteList(trackedTagToRemove);
        updateTrackedTagsInfoFull();
    }

    private void uwbManagerStartTrackerApp(){
        // The guard shows the communication error instead of calling into a missing or not-ready
        // manager.
        if(mUWBManager == null || !mUWBManager.isReady()) {
            showUwbInterfaceCommunicationErrorDialog();
            return;
        }

        if(!mUWBManager.startTrackerApp(new UWBManager.TrackDeviceListener() {
            @Override
            public void onRangingDataNotification(byte[] macBytes, String deviceName, short distance, short angle) {
                // The MAC bytes are converted to a hex string so they compare equal to the MACs
                // held by tracked tags.
                MKTag mkTag = new MKTag(deviceName, Utils.byteArrayToHexString(macBytes));
                Position position = new Position(distance,angle);
                onUWBDevicePositionUpdated(mkTag,position);
            }
        })){
            // A false return from startTrackerApp sets DIALOG_TRACKERAPPFAILED_SHOWN, so the
            // prompt answer can retry the start.
            showTrackerAppFailed();
        }
        else{
            // A start retried from a prompt leaves that prompt's state behind, so the radar's
            // rules apply again.
            mScreenState = ScreenState.RADAR_SHOWN;
        }
    }

    private void uwbManagerStopTrackerApp(){
        // Unlike the other helpers there is no isReady check, and the state returns to RADAR_SHOWN
        // whenever a manager exists, even if stopping failed.
        if(mUWBManager != null) {
            if(!mUWBManager.stopTrackerApp()) {
                mToastsHelper.notifyGenericMessage("Could not stop the tracker application. If the problem persists, please try to reset the board.");
            }
            mScreenState = ScreenState.RADAR_SHOWN;
        }
    }

    private void uwbManagerStartDeviceScan() {
        if(mUWBManager == null || !mUWBManager.isReady()) {
            showUwbInterfaceCommunicationErrorDialog();
            return;
        }

        // Each scanned device is wrapped as an MKTag with a hex MAC and passed to
        // onUWBDeviceDiscovered for filtering.
        if(!mUWBManager.startBleScan(new UWBManager.BLEScanListener() {
            @Override
            public void onDeviceScannedNotification(byte[] macBytes, String deviceName) {
                MKTag mkTag = new MKTag(deviceName,Utils.byteArrayToHexString(macBytes));
                onUWBDeviceDiscovered(mkTag);
            }
        })){
            // A refused start sets DIALOG_BLESCANFAILED_SHOWN, whose POSITIVE answer calls this
            // method again.
            showBleScanFailed();
        }
    }

    private void uwbManagerStopDeviceScan() {
        if(mUWBManager == null || !mUWBManager.isReady()) {
            showUwbInterfaceCommunicationErrorDialog();
            return;
        }

        // A failed stop only shows a toast; the screen state is left unchanged.
        if(!mUWBManager.stopBleScan()){
            mToastsHelper.notifyGenericMessage("Could not stop discovery of UWB devices. If the problem persists, please try to reset the board.");
        }
    }

    private void uwbManagerAddDeviceToWhiteList(MKTag trackedTag) {
        if(mUWBManager == null || !mUWBManager.isReady()) {
            showUwbInterfaceCommunicationErrorDialog();
            return;
        }

        // hexStringToByteArray turns the stored hex MAC back into bytes for the manager. A colour
        // is taken only on success, so a failed start uses up no colour.
        if(mUWBManager.startTrackDevice(Utils.hexStringToByteArray(trackedTag.getMac()))){
            mTrackedTagsList.add(new TrackedTag(trackedTag.getName(), trackedTag.getMac(), mColorPicker.pickColor()));
            updateTrackedTagsInfoFull();
        }
        else{
            mToastsHelper.notifyGenericMessage("Could not start tracking device " + trackedTag.getName() + ". Please try again");
        }
    }

    private void uwbManagerRemoveDeviceFromWhiteList(MKTag trackedTag) {
        if(mUWBManager == null || !mUWBManager.isReady()) {
            showUwbInterfaceCommunicationErrorDialog();
            return;
        }

        // A failed stop only shows a toast.
        if(!mUWBManager.stopTrackDevice(Utils.hexStringToByteArray(trackedTag.getMac()))){
            mToastsHelper.notifyGenericMessage("Could not stop tracking device " + trackedTag.getName() + ". If the problem persists, please try to reset the board.");
        }
    }

    private void uwbManagerClearWhiteList(){
        if(mUWBManager == null || !mUWBManager.isReady()) {
            showUwbInterfaceCommunicationErrorDialog();
            return;
        }

        // A failure here only shows a toast, so onAddTagsClicked still goes on to start the scan.
        if(!mUWBManager.stopTrackAllDevices()){
            mToastsHelper.notifyGenericMessage("Failed to stop tracking all devices");
        }
    }

    private void onUWBDeviceDiscovered(MKTag tag) {
        // Tags with a null or empty MAC or name are dropped, and a MAC already in the list is
        // ignored. Example: a tag reported twice by the scan appears once in the dialog.
        if (!(tag.getMac() == null || tag.getMac().isEmpty() || tag.getName() == null || tag.getName().isEmpty())) {
            for (MKTag existingTag : mAddTagsList) {
                if (existingTag.getMac().equals(tag.getMac()))
                    return;
            }
            mAddTagsList.add(tag);
            updateAddTagsDialog();
        }
    }

    private void updateAddTagsDialog(){
        // Posted to the main Looper so the dialog is refreshed on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mDialogsManager.updateAddTagsDialog(DIALOGTAG_ADDUWBTAGS);
            }
        });
    }

    private void onUWBDevicePositionUpdated(MKTag tag, Position position){
        // Positions reach the tracked list and the radar only through this path.
        updateTrackedTagsPosition(tag, position);
    }

    private void showTrackerAppFailed() {
        // The state is set before the dialog is shown, so its answer is routed to the retry
        // branch.
        mScreenState = ScreenState.DIALOG_TRACKERAPPFAILED_SHOWN;
        mDialogsManager.showTrackerAppFailed(DIALOGTAG_TRACKERAPPFAILEDTAG);
    }

    private void showBleScanFailed() {
        // Same pattern as showTrackerAppFailed, routing the answer to a scan restart.
        mScreenState = ScreenState.DIALOG_BLESCANFAILED_SHOWN;
        mDialogsManager.showBleScanFailed(DIALOGTAG_BLESCANFAILEDTAG);
    }

    private void showUwbInterfaceCommunicationErrorDialog() {
        // Any answer to this dialog leaves the screen, as routed in onDialogEvent.
        mScreenState = ScreenState.DIALOG_UWBCOMMUNICATIONERROR_SHOWN;
        mDialogsManager.showUwbInterfaceCommunicationErrorDialog(DIALOGTAG_UWBCOMMUNICATIONERRORTAG);
    }

    @Override
    public void onUSBPermissionAccepted() {

    }

    @Override
    public void onUSBPermissionRejected() {
        // Any answer to this dialog leaves the screen.
        mScreenState = ScreenState.DIALOG_USBPERMISSIONREJECTED_DIALOG_SHOWN;
        mDialogsManager.showUsbPermissionRejectedDialog(DIALOGTAG_USBPERMISSIONREJECTEDTAG);
    }

    @Override
    public void onUSBDeviceNotConnected() {
        // The state makes onUSBUWBInterfaceReady defer the start until this dialog is answered.
        mScreenState = ScreenState.DIALOG_USBDEVICENOTCONNECTED__DIALOG_SHOWN;
        mDialogsManager.showUsbDeviceNotConnectedDialog(DIALOGTAG_USBDEVICENOTCONNECTEDTAG);
    }

    @Override
    public void onUSBUWBInterfaceReady(UWBInterface uwbInterface) {
        // A new UWBManager is built on each ready callback and replaces any earlier one.
        mUWBManager = new UWBManager(uwbInterface);

        // While the device-not-connected dialog is shown, the tracker app is started from the dialog's response
        if(mScreenState != ScreenState.DIALOG_USBDEVICENOTCONNECTED__DIALOG_SHOWN) {
            uwbManagerStartTrackerApp();
        }
    }

    @Override
    public void onUSBDeviceDisconnected() {
        // The tracker app is stopped only from the radar or location view; in any dialog state it
        // is left as it is. In every case the device-not-connected dialog follows.
        if(mScreenState == ScreenState.RADAR_SHOWN||mScreenState==ScreenState.LOCATION_SHOWN) {
            uwbManagerStopTrackerApp();
        }

        mScreenState = ScreenState.DIALOG_USBDEVICENOTCONNECTED__DIALOG_SHOWN;
        mDialogsManager.showUsbDeviceNotConnectedDialog(DIALOGTAG_USBDEVICENOTCONNECTEDTAG);
    }
}
