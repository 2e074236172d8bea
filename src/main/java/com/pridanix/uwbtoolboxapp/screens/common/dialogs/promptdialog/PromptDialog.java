/*
 * Shows a dialog with one or two buttons whose texts are kept in its arguments Bundle. onCreate
 * fetches the shared dialogs event bus, and onCreateDialog fills the shared prompt layout. Each
 * outcome posts exactly one PromptDialogEvent: positive, negative, or cancelled by the back key or
 * a touch outside. The event carries only the button, not the dialog's tag, so a listener knows
 * which prompt answered only from its own state.
 */
package com.pridanix.uwbtoolboxapp.screens.common.dialogs.promptdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.BaseDialog;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.DialogsEventBus;

/**
 * Title, message and one or two buttons; the answer is posted on the dialogs event bus as a
 * PromptDialogEvent.
 */
public class PromptDialog extends BaseDialog {

    protected static final String ARG_TITLE = "ARG_TITLE";
    protected static final String ARG_MESSAGE = "ARG_MESSAGE";
    protected static final String ARG_POSITIVE_BUTTON_CAPTION = "ARG_POSITIVE_BUTTON_CAPTION";
    protected static final String ARG_NEGATIVE_BUTTON_CAPTION = "ARG_NEGATIVE_BUTTON_CAPTION";

    /**
     * Set in onCreate, which runs before onCreateDialog and before any click or cancel, so the
     * handlers below use it without a null check.
     */
    private DialogsEventBus mDialogsEventBus;

    /**
     * The one-button form: no negative button is shown.
     */
    public static PromptDialog newPromptDialog(String title, String message, String positiveButtonCaption) {
        // Passing null as the negative caption is what makes onCreateDialog hide the negative
        // button.
        return newPromptDialog(title, message, positiveButtonCaption, null);
    }

    public static PromptDialog newPromptDialog(String title, String message,
                                               String positiveButtonCaption,
                                               String negativeButtonCaption) {
        PromptDialog dialog = new PromptDialog();

        // Arguments are restored with the fragment, so a null negative caption survives recreation
        // and still yields the one-button form.
        Bundle args = new Bundle(4);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE_BUTTON_CAPTION, positiveButtonCaption);
        args.putString(ARG_NEGATIVE_BUTTON_CAPTION, negativeButtonCaption);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getCompositionRoot relies on requireActivity, which succeeds once the fragment is
        // attached, as it is by onCreate.
        mDialogsEventBus = getCompositionRoot().getDialogsEventBus();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() == null) {
            throw new IllegalStateException("arguments mustn't be null");
        }
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_prompt);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView dialogTitle = dialog.findViewById(R.id.dialog_txt_title);
        TextView dialogMessage = dialog.findViewById(R.id.dialog_txt_message);
        AppCompatButton dialogBtnPositive = dialog.findViewById(R.id.dialog_btn_positive);
        AppCompatButton dialogBtnNegative = dialog.findViewById(R.id.dialog_btn_negative);

        dialogTitle.setText(getArguments().getString(ARG_TITLE));
        dialogMessage.setText(getArguments().getString(ARG_MESSAGE));
        dialogBtnPositive.setText(getArguments().getString(ARG_POSITIVE_BUTTON_CAPTION));

        dialogBtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(PromptDialogEvent.Button.POSITIVE);
            }
        });

        // Null means the one-button form: the button is removed with GONE and gets no click
        // listener, so NEGATIVE can never be posted.
        String negativeButtonCaption = getArguments().getString(ARG_NEGATIVE_BUTTON_CAPTION);
        if (negativeButtonCaption == null) {
            dialogBtnNegative.setVisibility(View.GONE);
        } else {
            dialogBtnNegative.setText(negativeButtonCaption);
            dialogBtnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClicked(PromptDialogEvent.Button.NEGATIVE);
                }
            });
        }

        return dialog;
    }

    /**
     * onCancel is called for the back key or an outside touch, not for dismiss(). Because of that,
     * a button click posts its own button and a cancel posts CANCELLED, never both for one action.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mDialogsEventBus.postEvent(new PromptDialogEvent(PromptDialogEvent.Button.CANCELLED));
    }

    /**
     * Dismisses before posting, so a listener that reacts by leaving the screen, as the splash
     * does, runs after this dialog has been taken down.
     */
    private void onButtonClicked(PromptDialogEvent.Button button) {
        dismiss();
        mDialogsEventBus.postEvent(new PromptDialogEvent(button));
    }
}
