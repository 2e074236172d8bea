/*
 * Checks the USB connection prompts on the distance alert screen. A board that needs permission
 * starts its application once permission is granted, and having no board or unplugging it shows
 * the not-connected prompt. A replug waits for that prompt's answer before restarting the
 * application. A board that never answers leads to the application-failed prompt. Answering a
 * prompt either sends the screen to the menu and finishes it or, after a replug, keeps the screen
 * open.
 */
package com.pridanix.uwbtoolboxapp.usbcomm;

import android.app.Dialog;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.boardstandin.UwbBoard;
import com.pridanix.uwbtoolboxapp.screens.distancealert.DistanceAlertActivity;
import com.pridanix.uwbtoolboxapp.screens.selectdemo.SelectDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.pridanix.uwbtoolboxapp.AppTestHelper.click;
import static com.pridanix.uwbtoolboxapp.AppTestHelper.shownDialog;
import static com.pridanix.uwbtoolboxapp.AppTestHelper.text;
import static com.pridanix.uwbtoolboxapp.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding, asking for, connecting and losing the board, seen from a demo screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbFlowsTest {

    private static DistanceAlertActivity openScreen() {
        return Robolectric.buildActivity(DistanceAlertActivity.class).setup().get();
    }

    /**
     * Prompts are identified by their title text, compared with the string resource the screen
     * loads.
     */
    private static void assertPrompt(DistanceAlertActivity screen, int titleId) {
        Dialog prompt = shownDialog(screen);
        assertEquals(screen.getString(titleId), text(prompt, R.id.dialog_txt_title));
    }

    /**
     * Presses the given button and expects the screen to open the menu and finish itself.
     */
    private static void answerPromptAndLeave(DistanceAlertActivity screen, int buttonId) {
        click(shownDialog(screen).findViewById(buttonId));
        assertEquals(SelectDemoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test(timeout = 60000)
    public void boardWithoutPermissionIsAskedThenConnected() {
        // A board of this vendor ID, plugged in without permission, gets no prompt and no
        // application while the permission request is pending.
        UwbBoard shield = new UwbBoard(UwbBoard.VENDOR_ID_SHIELD);
        shield.plugIn(false);
        DistanceAlertActivity screen = openScreen();
        assertEquals(UwbBoard.APP_NONE, shield.getRunningApplication());
        assertNull(shownDialog(screen));

        shield.answerPermission(true);
        waitFor("the app started over the Shield's FTDI link", () -> shield.getRunningApplication() == UwbBoard.APP_DISTANCE_ALERT);
    }

    @Test
    public void noBoardShowsNotConnectedAndTheAnswerLeaves() {
        DistanceAlertActivity screen = openScreen();
        assertPrompt(screen, R.string.nousbdevicenotconnecteddialog_title);
        answerPromptAndLeave(screen, R.id.dialog_btn_positive);
    }

    @Test(timeout = 60000)
    public void unplugShowsNotConnectedAndAReplugStartsTheAppWhenAnswered() {
        UwbBoard board = new UwbBoard(UwbBoard.VENDOR_ID_NORDIC);
        board.plugIn(true);
        DistanceAlertActivity screen = openScreen();
        assertEquals(UwbBoard.APP_DISTANCE_ALERT, board.getRunningApplication());

        // Unplugging while the application runs must bring up the not-connected prompt on the open
        // screen.
        board.unplug();
        assertPrompt(screen, R.string.nousbdevicenotconnecteddialog_title);
        // The link is closed before the screen hears of it, so its stop command fails.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not stop distance alert application"));

        // attach(true) reconnects with permission, yet the application starts only after the
        // prompt's positive button, and the screen then stays open instead of going to the menu.
        board.attach(true);
        shownDialog(screen);
        assertEquals("waits for the answer", UwbBoard.APP_NONE, board.getRunningApplication());
        click(shownDialog(screen).findViewById(R.id.dialog_btn_positive));
        waitFor("the app started again", () -> board.getRunningApplication() == UwbBoard.APP_DISTANCE_ALERT);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test(timeout = 60000)
    public void silentBoardShowsTheAppFailedPrompt() {
        UwbBoard board = new UwbBoard(UwbBoard.VENDOR_ID_NORDIC);
        board.plugIn(true);
        // A silent board never answers, so starting the distance alert application fails and the
        // failure prompt appears; its negative button leaves for the menu.
        board.setSilent(true);
        DistanceAlertActivity screen = openScreen();
        assertPrompt(screen, R.string.distancealertappfaileddialog_title);
        answerPromptAndLeave(screen, R.id.dialog_btn_negative);
    }
}
