/*
 * Carries which prompt-dialog button was clicked, or whether the dialog was cancelled, to dialog
 * event listeners.
 */
package com.pridanix.uwbtoolboxapp.screens.common.dialogs.promptdialog;

public class PromptDialogEvent {
    private final Button mClickedButton;

    public enum Button {POSITIVE, NEGATIVE, CANCELLED}

    public PromptDialogEvent(Button clickedButton) {
        mClickedButton = clickedButton;
    }

    public Button getClickedButton() {
        return mClickedButton;
    }
}
