/*
 * Runs Robolectric tests of the tracker screen against a UwbBoard. Opening the screen starts the
 * board's tracker application, and closing it stops that application. The add dialog scans and
 * saves a whitelist of at most five tags, ranging fills the grid and the radar, and rows can be
 * removed. The toggle opens a navigate dialog that swaps the radar for the GL location view. Every
 * test plugs the board in before building the activity. Prompts for refused commands, missing
 * permissions and recreation are checked through the shown dialog's title or buttons.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.boardstandin.UwbBoard;
import com.pridanix.uwbtoolboxapp.screens.selectdemo.SelectDemoActivity;
import com.pridanix.uwbtoolboxapp.screens.tracker.addtagsdialog.AddTagsDialog;
import com.pridanix.uwbtoolboxapp.screens.tracker.navigatetagdialog.NavigateTagDialog;
import com.pridanix.uwbtoolboxapp.screens.tracker.locationview.rendering.SurfaceViewRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;

import static com.pridanix.uwbtoolboxapp.AppTestHelper.click;
import static com.pridanix.uwbtoolboxapp.AppTestHelper.rows;
import static com.pridanix.uwbtoolboxapp.AppTestHelper.shownDialog;
import static com.pridanix.uwbtoolboxapp.AppTestHelper.text;
import static com.pridanix.uwbtoolboxapp.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    /**
     * Six names for six placed tags; the add dialog is expected to list exactly this many rows.
     */
    private static final String[] NAMES = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot"};

    private UwbBoard mBoard;
    private ActivityController<TrackerActivity> mController;
    private TrackerActivity mActivity;

    @Before
    public void setUp() {
        // Tags are placed before the screen opens: named tags at 200, 300 … 700 cm straight ahead
        // with MACs ending 00 to 05, so Alpha reads 2.0 m. A nameless tag at 100 cm is also
        // placed, and the dialog's expected row count of six leaves it out.
        mBoard = new UwbBoard(UwbBoard.VENDOR_ID_NORDIC);
        for (int i = 0; i < NAMES.length; i++) {
            mBoard.placeTag(NAMES[i], "C0FFEE00000" + i, 200 + 100 * i, 0);
        }
        mBoard.placeTag("", "C0FFEE0000FF", 100, 0);
    }

    private void openTracker() {
        // setup() runs create, start and resume, so the board's state must be arranged beforehand
        // for the checks made right after opening.
        mController = Robolectric.buildActivity(TrackerActivity.class).setup();
        mActivity = mController.get();
    }

    private RecyclerView grid() {
        return mActivity.findViewById(R.id.tracker_recyclerview);
    }

    /**
     * Positions index the attached child views, so they match adapter positions only while every
     * row is laid out, as in these short lists.
     */
    private static void clickRow(RecyclerView list, int position) {
        rows(list);
        click(list.getChildAt(position));
    }

    /**
     * Add button, wait for the scan to list the named tags, select the rows, Save.
     */
    private void addTags(int... positions) {
        click(mActivity.findViewById(R.id.tracker_addtags_button));
        Dialog dialog = shownDialog(mActivity);
        RecyclerView scanned = dialog.findViewById(R.id.addtagsdialog_recycler);
        // Scan results arrive over time, so the wait is for all six rows; selecting earlier could
        // target rows that do not exist yet.
        waitFor("the scanned tags", () -> rows(scanned).size() == NAMES.length);
        for (int position : positions) {
            clickRow(scanned, position);
        }
        // Save ends the scan and hands the selection to the screen, as the tests check through the
        // board's scanning flag and whitelist.
        click(dialog.findViewById(R.id.addtagsdialog_btn_positive));
    }

    @Test(timeout = 60000)
    public void openStartsTheTrackerAppAndCloseStopsItForTheMenu() {
        mBoard.plugIn(true);
        openTracker();
        assertEquals(UwbBoard.APP_TRACKER, mBoard.getRunningApplication());

        click(mActivity.findViewById(R.id.tracker_close_button));
        assertEquals(SelectDemoActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
        // The stop check follows both pause and stop, so the board's application may be stopped in
        // either lifecycle step.
        mController.pause().stop();
        assertEquals(UwbBoard.APP_NONE, mBoard.getRunningApplication());
    }

    @Test(timeout = 60000)
    public void addTagsListsEachScannedTagOnceAndTracksUpToFive() {
        mBoard.plugIn(true);
        openTracker();
        addTags(0, 1, 2, 3, 4, 5);
        // Picking all six hits the five-tag limit: a toast reports it, and only the first five
        // MACs reach the whitelist.
        assertEquals("Only 5 tags can be tracked", ShadowToast.getTextOfLatestToast());

        assertFalse(mBoard.isScanning());
        assertEquals(Set.of("C0FFEE000000", "C0FFEE000001", "C0FFEE000002", "C0FFEE000003", "C0FFEE000004"), mBoard.getWhitelist());
        List<String> grid = rows(grid());
        assertEquals(5, grid.size());
        assertTrue(grid.get(0).startsWith("Alpha"));
        // Five distinct swatch colours show that each tracked tag gets a colour of its own.
        assertEquals(5, Set.of(rowColor(0), rowColor(1), rowColor(2), rowColor(3), rowColor(4)).size());

        // The add button starts over; Cancel only stops the scan.
        click(mActivity.findViewById(R.id.tracker_addtags_button));
        assertTrue(mBoard.isScanning());
        assertTrue(mBoard.getWhitelist().isEmpty());
        assertTrue(rows(grid()).isEmpty());
        click(shownDialog(mActivity).findViewById(R.id.addtagsdialog_btn_negative));
        assertFalse(mBoard.isScanning());
        assertNull(shownDialog(mActivity));
    }

    private int rowColor(int position) {
        rows(grid());
        View color = grid().getChildAt(position).findViewById(R.id.trackeritem_color);
        // The swatch background must be a ColorDrawable, or this cast fails.
        return ((android.graphics.drawable.ColorDrawable) color.getBackground()).getColor();
    }

    @Test(timeout = 60000)
    public void refusedScanOffersRetryOrLeave() {
        mBoard.plugIn(true);
        // refuse makes the board reject the scan command, so the add button leads to the
        // scan-failed prompt.
        mBoard.refuse(UwbBoard.START_BLE_SCAN);
        openTracker();
        click(mActivity.findViewById(R.id.tracker_addtags_button));
        Dialog prompt = shownDialog(mActivity);
        assertEquals(mActivity.getString(R.string.blescanfaileddialog_title), text(prompt, R.id.dialog_txt_title));

        // Accepting again before the retry lets the positive button's new scan attempt succeed.
        mBoard.accept(UwbBoard.START_BLE_SCAN);
        click(prompt.findViewById(R.id.dialog_btn_positive));
        assertTrue(mBoard.isScanning());
    }

    @Test(timeout = 60000)
    public void retriedTrackerAppLeavesTheToggleWorking() {
        mBoard.plugIn(true);
        // With the application start refused, the failure prompt is already showing right after
        // opening.
        mBoard.refuse(UwbBoard.START_APPLICATION);
        openTracker();
        Dialog prompt = shownDialog(mActivity);
        assertEquals(mActivity.getString(R.string.trackerappfaileddialog_title), text(prompt, R.id.dialog_txt_title));

        mBoard.accept(UwbBoard.START_APPLICATION);
        click(prompt.findViewById(R.id.dialog_btn_positive));
        assertEquals(UwbBoard.APP_TRACKER, mBoard.getRunningApplication());
        ToggleButton toggle = mActivity.findViewById(R.id.tracker_toggle);
        // After the retry the toggle still reacts normally, here by reporting that no tag is
        // selected and unchecking itself.
        click(toggle);
        assertEquals(mActivity.getString(R.string.notagselecteddialog_title), text(shownDialog(mActivity), R.id.dialog_txt_title));
        assertFalse(toggle.isChecked());
    }

    @Test(timeout = 60000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rangingShowsInTheGridAndOnTheRadarWhoseScaleFollows() {
        mBoard.plugIn(true);
        openTracker();
        addTags(0);
        // A grid row reads name, formatted distance and formatted angle, so 200 cm at 0° becomes
        // "2.0 m 0°".
        waitFor("Alpha's ranging", () -> rows(grid()).equals(List.of("Alpha 2.0 m 0\u00B0")));

        // Alpha, the first colour, 2 m straight ahead on the 1600 px radar, which moved to its 5 m scale
        waitFor("Alpha on the radar", () -> radarPixel(800, 540) == Color.RED);

        SeekBar scale = mActivity.findViewById(R.id.tracker_scale_slider);
        // Moving Alpha to 1500 cm pushes the slider to its top level, and moving it back to 300 cm
        // returns it to the bottom. The scale follows ranging updates, so both changes are waited
        // for rather than asserted at once.
        mBoard.placeTag("Alpha", "C0FFEE000000", 1500, 0);
        waitFor("the 30 m scale", () -> scale.getProgress() == 2);
        mBoard.placeTag("Alpha", "C0FFEE000000", 300, 0);
        waitFor("the 5 m scale", () -> scale.getProgress() == 0);
        waitFor("the row", () -> rows(grid()).equals(List.of("Alpha 3.0 m 0\u00B0")));
    }

    private int radarPixel(int x, int y) {
        // The radar frame must be an ImageView holding a BitmapDrawable, and pixel coordinates are
        // in that bitmap's space.
        View radar = mActivity.findViewById(R.id.tracker_radarviewframe);
        return ((BitmapDrawable) ((android.widget.ImageView) radar).getDrawable()).getBitmap().getPixel(x, y);
    }

    @Test(timeout = 60000)
    public void tappingATagAsksThenRemovesIt() {
        mBoard.plugIn(true);
        openTracker();
        addTags(0, 1);

        // The first tap is answered with the negative button, which must leave both rows. The
        // second tap confirms, which removes only Alpha's MAC from the board's whitelist.
        clickRow(grid(), 0);
        Dialog confirm = shownDialog(mActivity);
        assertEquals("Stop tracking Alpha and remove it from the list?", text(confirm, R.id.dialog_txt_message));
        click(confirm.findViewById(R.id.dialog_btn_negative));
        assertEquals(2, rows(grid()).size());

        clickRow(grid(), 0);
        click(shownDialog(mActivity).findViewById(R.id.dialog_btn_positive));
        assertEquals(Set.of("C0FFEE000001"), mBoard.getWhitelist());
        List<String> grid = rows(grid());
        assertEquals(1, grid.size());
        assertTrue(grid.get(0).startsWith("Bravo"));
    }

    @Test(timeout = 60000)
    public void toggleWithoutTagsSaysSoAndTurnsOff() {
        mBoard.plugIn(true);
        openTracker();
        ToggleButton toggle = mActivity.findViewById(R.id.tracker_toggle);
        // With nothing added, the toggle answers with the no-tag prompt and does not stay checked.
        click(toggle);
        assertEquals(mActivity.getString(R.string.notagselecteddialog_title), text(shownDialog(mActivity), R.id.dialog_txt_title));
        assertFalse(toggle.isChecked());
    }

    @Test(timeout = 60000)
    public void recreatedScreenStillAnswersItsPrompt() {
        // plugIn(false) attaches the board without USB permission, and refusing the request raises
        // the rejected prompt.
        mBoard.plugIn(false);
        openTracker();
        mBoard.answerPermission(false);
        assertEquals(mActivity.getString(R.string.usbpermissionrejecteddialog_title), text(shownDialog(mActivity), R.id.dialog_txt_title));

        // Recreation rebuilds the activity, and the restored prompt's button must act on the new
        // instance by sending it to the menu.
        mController.recreate();
        mActivity = mController.get();
        click(shownDialog(mActivity).findViewById(R.id.dialog_btn_positive));
        assertEquals(SelectDemoActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test(timeout = 60000)
    public void recreatedScreenRebuildsItsAddAndNavigateDialogs() {
        // The camera grant lets the toggle open the navigate dialog; the last test in this class
        // shows the path without the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        mBoard.plugIn(true);
        openTracker();
        addTags(0);
        click(mActivity.findViewById(R.id.tracker_toggle));
        // Both dialogs are fragments, so they come back with the new activity, and cancelling the
        // restored add dialog must still stop the board's scan.
        mController.recreate();
        mActivity = mController.get();
        assertTrue(hasDialog(NavigateTagDialog.class));

        click(mActivity.findViewById(R.id.tracker_addtags_button));
        mController.recreate();
        mActivity = mController.get();
        assertTrue(hasDialog(AddTagsDialog.class));
        click(shownDialog(mActivity).findViewById(R.id.addtagsdialog_btn_negative));
        assertFalse(mBoard.isScanning());
    }

    private boolean hasDialog(Class<?> dialogClass) {
        shownDialog(mActivity);
        for (androidx.fragment.app.Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (dialogClass.isInstance(fragment)) {
                return true;
            }
        }
        return false;
    }

    @Test(timeout = 60000)
    public void navigateShowsTheChosenTagInTheLocationView() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        mBoard.plugIn(true);
        openTracker();
        addTags(0, 1);
        ToggleButton toggle = mActivity.findViewById(R.id.tracker_toggle);

        click(toggle);
        Dialog navigate = shownDialog(mActivity);
        RecyclerView tags = navigate.findViewById(R.id.navigatetagdialog_recycler);
        // The navigate dialog lists the tracked names in the order they were added, and picking
        // Bravo swaps the radar frame for the surface view frame.
        assertEquals(List.of("Alpha", "Bravo"), rows(tags));
        clickRow(tags, 1);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.tracker_surfaceview_frame).getVisibility());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.tracker_radarview_frame).getVisibility());

        // The test plays the GL thread, which Robolectric's GLSurfaceView never runs.
        GLSurfaceView surfaceView = mActivity.findViewById(R.id.tracker_surfaceview);
        // The renderer is read from GLSurfaceView's private mRenderer field, so this relies on
        // that field name in the platform class Robolectric loads.
        SurfaceViewRenderer renderer = ReflectionHelpers.getField(surfaceView, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        // The surface is created and given a size before any frame is drawn.
        renderer.onSurfaceChanged(null, 1080, 1920);
        TextView distance = mActivity.findViewById(R.id.tracker_locationview_distance);
        TextView angle = mActivity.findViewById(R.id.tracker_locationview_angle);
        mBoard.placeTag("Bravo", "C0FFEE000001", 250, -30);
        // Each poll draws one frame, since nothing else runs the renderer in this test. Bravo at
        // 250 cm and -30° then shows as "2.5 m" and "-30°".
        waitFor("Bravo's position after a frame", () -> {
            renderer.onDrawFrame(null);
            return distance.getText().toString().equals("2.5 m");
        });
        assertEquals("-30\u00B0", angle.getText().toString());

        // A second toggle press leaves navigation and brings the radar back.
        click(toggle);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.tracker_radarview_frame).getVisibility());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.tracker_surfaceview_frame).getVisibility());
    }

    @Test(timeout = 60000)
    public void cancelledNavigateStaysOnTheRadar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        mBoard.plugIn(true);
        openTracker();
        addTags(0);
        ToggleButton toggle = mActivity.findViewById(R.id.tracker_toggle);

        click(toggle);
        // Cancelling the navigate dialog unchecks the toggle and keeps the radar. The toggle stays
        // usable, and the next press opens the dialog again.
        click(shownDialog(mActivity).findViewById(R.id.navigatetagdialog_btn_negative));
        assertFalse(toggle.isChecked());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.tracker_radarview_frame).getVisibility());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.tracker_surfaceview_frame).getVisibility());

        click(toggle);
        assertEquals(mActivity.getString(R.string.navigatetagdialog_title), text(shownDialog(mActivity), R.id.navigatetagdialog_txt_title));
    }

    @Test(timeout = 60000)
    public void withoutCameraTheDeclinedPromptShowsAndTheToggleIsDisabled() {
        // No camera grant is made here, and Robolectric leaves permissions denied unless granted.
        // So the toggle shows the declined prompt and is also disabled.
        mBoard.plugIn(true);
        openTracker();
        addTags(0);
        ToggleButton toggle = mActivity.findViewById(R.id.tracker_toggle);

        click(toggle);
        assertEquals(mActivity.getString(R.string.camerapermissiondeclineddialog_title), text(shownDialog(mActivity), R.id.dialog_txt_title));
        assertFalse(toggle.isChecked());
        assertFalse(toggle.isEnabled());
    }
}
