/*
 * Test helpers that drive Robolectric's main looper by hand: each one first runs pending
 * main-thread work and then reads or acts on views. waitFor keeps doing so until its condition
 * holds, so that work posted from other threads reaches the screen before it is checked.
 */
package com.pridanix.uwbtoolboxapp;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the main thread while the board stand-in answers on its own threads.
 */
public final class AppTestHelper {

    private AppTestHelper() {
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // Ten seconds in all; the condition is checked after each drain, so one that already holds
        // returns without sleeping.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                // The short sleep gives other threads time to post work before the next drain.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The dialog on top, or null.
     */
    public static Dialog shownDialog(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        Dialog shown = null;
        // Keeps the last showing dialog among the fragments, taken as the one on top; null when
        // none is showing.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                shown = ((DialogFragment) fragment).getDialog();
            }
        }
        return shown;
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each row of a list as the texts it shows, joined by spaces.
     */
    public static List<String> rows(ViewGroup list) {
        ShadowLooper.idleMainLooper();
        // A list has child rows only after layout, so it is measured and laid out at a fixed
        // 1000x3000 pixels; rows beyond that height are not counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        // Each text ends with a space and runs of spaces are merged, so after trim a row reads
        // like "Mid 1.5 m".
        return texts.toString().replaceAll(" +", " ");
    }
}
