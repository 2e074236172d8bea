/*
 * Drives app start-up under Robolectric. The launcher intent must open the splash, which asks for
 * the camera permission. A grant leads to the demo menu after a timed pause, and a refusal leads
 * to a prompt whose positive button opens the menu. The permission answer is fed in by hand
 * through onRequestPermissionsResult. Each arrival at the menu is checked by the next started
 * intent and by the splash finishing. A last test builds the menu directly and checks that its two
 * buttons start the tracker and distance alert screens.
 */
package com.pridanix.uwbtoolboxapp.screens.splash;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.screens.distancealert.DistanceAlertActivity;
import com.pridanix.uwbtoolboxapp.screens.selectdemo.SelectDemoActivity;
import com.pridanix.uwbtoolboxapp.screens.tracker.TrackerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static com.pridanix.uwbtoolboxapp.AppTestHelper.click;
import static com.pridanix.uwbtoolboxapp.AppTestHelper.shownDialog;
import static com.pridanix.uwbtoolboxapp.AppTestHelper.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private SplashActivity launchApp() {
        Intent launchIntent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails early if the manifest's launcher entry points anywhere but the splash, so the rest
        // of the test never runs against the wrong screen.
        assertEquals(SplashActivity.class.getName(), launchIntent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launchIntent).setup().get();
    }

    /**
     * Robolectric gives no answer to a permission request, so the answer is delivered by calling
     * the activity's callback with the recorded request code and a single grant or deny result.
     */
    private static void answerCameraPermission(SplashActivity splash, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Popping this entry leaves only the app's own navigation for later getNextStartedActivity
        // calls; without it the null check after the grant would see an intent.
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        if (granted) {
            // Granting in the shadow application keeps any later permission check by the app in
            // line with the result passed to the callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private static void assertMenuOpened(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(SelectDemoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("leaves no splash behind", from.isFinishing());
    }

    @Test
    public void startsAtTheSplashAndReachesTheMenuWithThePermission() {
        SplashActivity splash = launchApp();
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.splash_txt_version)).getText().toString());

        answerCameraPermission(splash, true);
        // Idling runs only the tasks already due, so the delayed move to the menu is still
        // pending; advancing the looper clock by three seconds then lets it run.
        ShadowLooper.idleMainLooper();
        assertNull("still in the splash pause", shadowOf(splash).getNextStartedActivity());
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertMenuOpened(splash);
    }

    @Test
    public void refusedPermissionShowsThePromptThenTheMenu() {
        SplashActivity splash = launchApp();
        answerCameraPermission(splash, false);
        // Even after the same three-second wait, a refusal holds the splash on the prompt, and no
        // activity starts until its button is pressed.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Dialog prompt = shownDialog(splash);
        assertEquals(splash.getString(R.string.camerapermissiondeclineddonttaskagaindialog_title),
                text(prompt, R.id.dialog_txt_title));
        assertNull(shadowOf(splash).getNextStartedActivity());

        click(prompt.findViewById(R.id.dialog_btn_positive));
        assertMenuOpened(splash);
    }

    @Test
    public void menuButtonsOpenEachDemo() {
        SelectDemoActivity menu = Robolectric.buildActivity(SelectDemoActivity.class).setup().get();

        click(menu.findViewById(R.id.selectdemo_tracker_button));
        assertEquals(TrackerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        click(menu.findViewById(R.id.selectdemo_distancealert_button));
        assertEquals(DistanceAlertActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
