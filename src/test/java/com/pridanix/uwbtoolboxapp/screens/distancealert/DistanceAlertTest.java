/*
 * Runs the distance alert screen against a UwbBoard that the tests plug in, place tags on, and
 * make refuse or accept commands. Each test then checks the board's running application and the
 * rows of the screen's list. The list orders tags together with the 1 m and 2 m threshold lines by
 * distance, so a tag's row shows which side of each line it is on.
 */
package com.pridanix.uwbtoolboxapp.screens.distancealert;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.boardstandin.UwbBoard;
import com.pridanix.uwbtoolboxapp.screens.selectdemo.SelectDemoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.pridanix.uwbtoolboxapp.AppTestHelper.click;
import static com.pridanix.uwbtoolboxapp.AppTestHelper.rows;
import static com.pridanix.uwbtoolboxapp.AppTestHelper.shownDialog;
import static com.pridanix.uwbtoolboxapp.AppTestHelper.text;
import static com.pridanix.uwbtoolboxapp.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DistanceAlertTest {

    private UwbBoard mBoard;
    private ActivityController<DistanceAlertActivity> mController;

    @Before
    public void setUp() {
        // Both tests start with two tags, at 50 and 150, which list as "Near 50 cm" and "Mid 1.5
        // m": centimetres below one metre, metres from there.
        mBoard = new UwbBoard(UwbBoard.VENDOR_ID_NORDIC);
        mBoard.placeTag("Near", "C0FFEE000001", 50, 0);
        mBoard.placeTag("Mid", "C0FFEE000002", 150, 0);
    }

    private DistanceAlertActivity open() {
        // setup runs create, start and resume, so the screen has started its application when open
        // returns.
        mController = Robolectric.buildActivity(DistanceAlertActivity.class).setup();
        return mController.get();
    }

    private List<String> list() {
        return rows((RecyclerView) mController.get().findViewById(R.id.distancealert_recyclerview));
    }

    @Test(timeout = 60000)
    public void tagsAreSortedBetweenTheThresholdLinesAndMoveWithTheirDistance() {
        mBoard.plugIn(true);
        open();
        assertEquals(UwbBoard.APP_DISTANCE_ALERT, mBoard.getRunningApplication());
        // Near comes before the 1 m line, Mid lies between the lines, and nothing is past 2 m.
        waitFor("both tags", () -> list().equals(List.of("Near 50 cm", "1 m", "Mid 1.5 m", "2 m")));

        // Moving Near to 250 puts it after the 2 m line without reopening the screen.
        mBoard.placeTag("Near", "C0FFEE000001", 250, 0);
        waitFor("Near moved past both lines", () -> list().equals(List.of("1 m", "Mid 1.5 m", "2 m", "Near 2.5 m")));
    }

    @Test(timeout = 60000)
    public void silentTagsDropOutAlsoAfterTheScreenIsStoppedAndStarted() {
        mBoard.plugIn(true);
        open();
        waitFor("both tags", () -> list().size() == 4);

        // Stop stops the board's application and restart starts it again; four rows show that
        // notifications reach the list again.
        mController.pause().stop();
        assertEquals(UwbBoard.APP_NONE, mBoard.getRunningApplication());
        mController.restart().resume();
        assertEquals(UwbBoard.APP_DISTANCE_ALERT, mBoard.getRunningApplication());
        waitFor("both tags again", () -> list().size() == 4);

        mBoard.removeTag("C0FFEE000001");
        long silentSince = System.currentTimeMillis();
        waitFor("Near dropped", () -> list().equals(List.of("1 m", "Mid 1.5 m", "2 m")));
        // A silent tag may drop out only after about five seconds; 4000 ms leaves room for the
        // time between removeTag and the start of waiting.
        assertTrue("not before 5 s", System.currentTimeMillis() - silentSince >= 4000);
    }

    @Test(timeout = 60000)
    public void refusedStartShowsTheAppFailedPromptAndRetryStartsAgain() {
        mBoard.plugIn(true);
        // The refused start makes open show the failed prompt; accept then lets the Retry press
        // start the application.
        mBoard.refuse(UwbBoard.START_APPLICATION);
        DistanceAlertActivity screen = open();
        Dialog prompt = shownDialog(screen);
        assertEquals(screen.getString(R.string.distancealertappfaileddialog_title), text(prompt, R.id.dialog_txt_title));

        mBoard.accept(UwbBoard.START_APPLICATION);
        click(prompt.findViewById(R.id.dialog_btn_positive));
        assertEquals(UwbBoard.APP_DISTANCE_ALERT, mBoard.getRunningApplication());
    }

    @Test(timeout = 60000)
    public void closeStopsTheAppAndReturnsToTheMenu() {
        mBoard.plugIn(true);
        DistanceAlertActivity screen = open();
        click(screen.findViewById(R.id.distancealert_close_button));
        assertEquals(SelectDemoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Close starts the menu and finishes the screen, but the application stops only once the
        // screen is paused and stopped.
        assertTrue(screen.isFinishing());
        mController.pause().stop();
        assertEquals(UwbBoard.APP_NONE, mBoard.getRunningApplication());
    }

    @Test(timeout = 60000)
    public void recreatedScreenStillAnswersItsPrompt() {
        mBoard.plugIn(false);
        DistanceAlertActivity screen = open();
        mBoard.answerPermission(false);
        assertEquals(screen.getString(R.string.usbpermissionrejecteddialog_title), text(shownDialog(screen), R.id.dialog_txt_title));

        // After recreate the prompt is found on the new activity, and its positive press still
        // opens the menu.
        mController.recreate();
        screen = mController.get();
        click(shownDialog(screen).findViewById(R.id.dialog_btn_positive));
        assertEquals(SelectDemoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
