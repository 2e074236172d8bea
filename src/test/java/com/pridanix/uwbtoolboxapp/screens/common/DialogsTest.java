/*
 * Checks the prompts that DialogsManager shows on the menu activity. A test reads the shown
 * dialog's title, message and buttons from its views. Each button press or cancel must arrive as
 * exactly one event on the application's dialogs bus. The listener collects those events in order
 * in mAnswers.
 */
package com.pridanix.uwbtoolboxapp.screens.common;

import android.app.Dialog;
import android.view.View;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.common.CustomApplication;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.DialogsEventBus;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.DialogsManager;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.promptdialog.PromptDialogEvent;
import com.pridanix.uwbtoolboxapp.screens.selectdemo.SelectDemoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.pridanix.uwbtoolboxapp.AppTestHelper.click;
import static com.pridanix.uwbtoolboxapp.AppTestHelper.shownDialog;
import static com.pridanix.uwbtoolboxapp.AppTestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private SelectDemoActivity mActivity;
    private DialogsManager mDialogsManager;
    /**
     * Filled by the bus listener from setUp, in the order the answers arrive.
     */
    private final List<PromptDialogEvent.Button> mAnswers = new ArrayList<>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(SelectDemoActivity.class).setup().get();
        // Built on the activity's own fragment manager, so its dialogs are the ones shownDialog
        // finds.
        mDialogsManager = new DialogsManager(mActivity, mActivity.getSupportFragmentManager());
        DialogsEventBus appBus = ((CustomApplication) mActivity.getApplication()).getCompositionRoot().getDialogsEventBus();
        // Registered on the application-wide bus; each event is cast to PromptDialogEvent, so an
        // event of another type fails the test.
        appBus.registerListener(new DialogsEventBus.Listener() {
            @Override
            public void onDialogEvent(Object event) {
                mAnswers.add(((PromptDialogEvent) event).getClickedButton());
            }
        });
    }

    @Test
    public void twoButtonPromptPostsEachAnswerOnTheAppBus() {
        mDialogsManager.showTrackerAppFailed("prompt");
        Dialog dialog = shownDialog(mActivity);
        assertEquals(mActivity.getString(R.string.trackerappfaileddialog_title), text(dialog, R.id.dialog_txt_title));
        assertEquals(mActivity.getString(R.string.trackerappfaileddialog_message), text(dialog, R.id.dialog_txt_message));
        assertEquals("Retry", text(dialog, R.id.dialog_btn_positive));
        click(dialog.findViewById(R.id.dialog_btn_positive));
        // A positive press dismisses the dialog, so none is left showing.
        assertNull(shownDialog(mActivity));

        mDialogsManager.showTrackerAppFailed("prompt");
        click(shownDialog(mActivity).findViewById(R.id.dialog_btn_negative));

        mDialogsManager.showTrackerAppFailed("prompt");
        // cancel is the path of a back press or an outside tap and must come through as CANCELLED;
        // the next shownDialog drains the looper so that event arrives before the check.
        shownDialog(mActivity).cancel();
        shownDialog(mActivity);

        assertEquals(List.of(PromptDialogEvent.Button.POSITIVE, PromptDialogEvent.Button.NEGATIVE,
                PromptDialogEvent.Button.CANCELLED), mAnswers);
    }

    @Test
    public void oneButtonPromptHasNoNegativeButton() {
        mDialogsManager.showUsbDeviceNotConnectedDialog("prompt");
        Dialog dialog = shownDialog(mActivity);
        assertEquals(mActivity.getString(R.string.nousbdevicenotconnecteddialog_title), text(dialog, R.id.dialog_txt_title));
        // GONE, not INVISIBLE: the one-button prompt leaves no space for a negative button.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_btn_negative).getVisibility());

        click(dialog.findViewById(R.id.dialog_btn_positive));
        assertEquals(List.of(PromptDialogEvent.Button.POSITIVE), mAnswers);
    }
}
