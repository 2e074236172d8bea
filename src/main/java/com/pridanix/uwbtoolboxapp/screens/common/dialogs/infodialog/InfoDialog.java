/*
 * Shows a one-button message dialog. Its title, message and caption are stored in the fragment's
 * arguments Bundle, so they are restored when the fragment is recreated. onCreateDialog reuses the
 * prompt layout and hides its negative button. The remaining button only dismisses the dialog, so
 * callers get no result back.
 */
package com.pridanix.uwbtoolboxapp.screens.common.dialogs.infodialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.BaseDialog;

/**
 * Title, message and one button that only dismisses it; nothing is posted on the event bus.
 */
public class InfoDialog extends BaseDialog {

    protected static final String ARG_TITLE = "ARG_TITLE";
    protected static final String ARG_MESSAGE = "ARG_MESSAGE";
    protected static final String ARG_BUTTON_CAPTION = "ARG_BUTTON_CAPTION";

    /**
     * This factory is the only place that sets the arguments; creating the dialog with the bare
     * constructor leaves them null, and onCreateDialog then throws.
     */
    public static InfoDialog newInfoDialog(String title, String message, String buttonCaption) {
        InfoDialog dialog = new InfoDialog();

        Bundle args = new Bundle(3);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_BUTTON_CAPTION, buttonCaption);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() == null) {
            throw new IllegalStateException("arguments mustn't be null");
        }
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_prompt);
        // Clears the default window background so that only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) dialog.findViewById(R.id.dialog_txt_title)).setText(getArguments().getString(ARG_TITLE));
        ((TextView) dialog.findViewById(R.id.dialog_txt_message)).setText(getArguments().getString(ARG_MESSAGE));
        // The shared prompt layout has two buttons; hiding the negative one with GONE also drops
        // it from the layout, leaving a single button.
        dialog.findViewById(R.id.dialog_btn_negative).setVisibility(View.GONE);

        AppCompatButton dialogBtn = dialog.findViewById(R.id.dialog_btn_positive);
        dialogBtn.setText(getArguments().getString(ARG_BUTTON_CAPTION));
        dialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }
}
