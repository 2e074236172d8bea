/*
 * Shows a two-button confirmation prompt whose title, message and button captions come from the
 * fragment arguments, and reports the user's answer on the dialog event bus as a
 * RemoveTagDialogEvent. Callers build it with newRemoveTagDialog and call bindTag so that a
 * positive answer carries the tag. onCreate takes the bus from the composition root before
 * onCreateDialog inflates the layout and wires the buttons. A positive click posts POSITIVE with
 * the bound tag. A negative click or a cancel posts CANCELLED with a null tag, so listeners only
 * act on POSITIVE.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.trackerdialogs.confirmremovedialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.model.TrackedTag;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.BaseDialog;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.DialogsEventBus;

public class RemoveTagDialog extends BaseDialog {

    /**
     * Keys under which newRemoveTagDialog stores the four texts and onCreateDialog reads them
     * back.
     */
    protected static final String ARG_MESSAGE = "ARG_MESSAGE";
    protected static final String ARG_TITLE = "ARG_TITLE";
    protected static final String ARG_POSITIVE_BUTTON_CAPTION = "ARG_POSITIVE_BUTTON_CAPTION";
    protected static final String ARG_NEGATIVE_BUTTON_CAPTION = "ARG_NEGATIVE_BUTTON_CAPTION";

    private TextView mDialogTitle;
    private TextView mDialogMessage;
    private AppCompatButton mDialogBtnPositive;
    private AppCompatButton mDialogBtnNegative;
    private DialogsEventBus mDialogsEventBus;
    /**
     * Set only through bindTag and held only in this field, not in the arguments bundle, so it
     * stays null unless bindTag was called on this instance.
     */
    private TrackedTag mTrackedTag;

    /**
     * The texts go into the arguments bundle instead of fields, so onCreateDialog can still read
     * them when the framework recreates the fragment.
     */
    public static RemoveTagDialog newRemoveTagDialog(
            String title, String message, String positiveBtnCaption, String negativeBtnCaption) {
        RemoveTagDialog dialog = new RemoveTagDialog();

        Bundle args = new Bundle(3);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE_BUTTON_CAPTION, positiveBtnCaption);
        args.putString(ARG_NEGATIVE_BUTTON_CAPTION, negativeBtnCaption);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bus is fetched here because the button handlers and onCancel post to it, and those
        // run only after creation.
        mDialogsEventBus = getCompositionRoot().getDialogsEventBus();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fails fast when the dialog was built without the factory, since every setText below
        // reads from the arguments.
        if (getArguments() == null) {
            throw new IllegalStateException("arguments mustn't be null");
        }
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_prompt);

        // A transparent window background lets the dialog_prompt layout draw its own shape instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mDialogTitle = dialog.findViewById(R.id.dialog_txt_title);
        mDialogMessage = dialog.findViewById(R.id.dialog_txt_message);
        mDialogBtnPositive = dialog.findViewById(R.id.dialog_btn_positive);
        mDialogBtnNegative = dialog.findViewById(R.id.dialog_btn_negative);

        mDialogTitle.setText(getArguments().getString(ARG_TITLE));
        mDialogMessage.setText(getArguments().getString(ARG_MESSAGE));
        mDialogBtnPositive.setText(getArguments().getString(ARG_POSITIVE_BUTTON_CAPTION));
        mDialogBtnNegative.setText(getArguments().getString(ARG_NEGATIVE_BUTTON_CAPTION));

        // Both listeners delegate to protected methods so a subclass can change the answer
        // handling, while onCreateDialog itself is final.
        mDialogBtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveButtonClicked();
            }
        });

        mDialogBtnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeButtonClicked();
            }
        });

        return dialog;
    }

    /**
     * Must be called before the user presses the positive button, otherwise the POSITIVE event
     * carries a null tag.
     */
    public void bindTag(TrackedTag trackedTag) {
        mTrackedTag = trackedTag;
    }

    /**
     * Called when the dialog is cancelled.
     *
     * <p>The default implementation notifies all listeners that a negative answer was given.
     *
     * @param dialog the dialog which got cancelled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // The base behaviour runs first, and then CANCELLED is posted with no tag, the same as for
        // the negative button.
        super.onCancel(dialog);

        mDialogsEventBus.postEvent(
                new RemoveTagDialogEvent(RemoveTagDialogEvent.Button.CANCELLED, null));
    }

    /**
     * Called when the positive button is clicked.
     *
     * <p>The default implementation notifies all listeners that a positive answer was given.
     */
    protected void onPositiveButtonClicked() {
        // dismiss does not trigger onCancel, so each click posts exactly one event.
        dismiss();

        mDialogsEventBus.postEvent(
                new RemoveTagDialogEvent(RemoveTagDialogEvent.Button.POSITIVE, mTrackedTag));
    }

    /**
     * Called when the negative button is clicked.
     *
     * <p>The default implementation notifies all listeners that a negative answer was given.
     */
    protected void onNegativeButtonClicked() {
        // A negative answer never passes the bound tag on, so listeners cannot remove anything
        // from it.
        dismiss();

        mDialogsEventBus.postEvent(
                new RemoveTagDialogEvent(RemoveTagDialogEvent.Button.CANCELLED, null));
    }
}
