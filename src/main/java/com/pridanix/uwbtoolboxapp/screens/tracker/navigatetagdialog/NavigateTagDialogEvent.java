/*
 * Result posted by NavigateTagDialog: which action ended it and, for a tag pick, the chosen tag.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.navigatetagdialog;

import com.pridanix.uwbtoolboxapp.model.TrackedTag;

public class NavigateTagDialogEvent {

    private final Button mClickedButton;
    private final TrackedTag mSelectedTag;

    /**
     * Leaves the selected tag null, as when the dialog is cancelled.
     */
    public NavigateTagDialogEvent(Button clickedButton) {
        mClickedButton = clickedButton;
        mSelectedTag = null;
    }

    public NavigateTagDialogEvent(Button clickedButton, TrackedTag tag) {
        mClickedButton = clickedButton;
        mSelectedTag = tag;
    }

    public Button getClickedButton() {
        return mClickedButton;
    }

    public TrackedTag getSelectedTag() {
        return mSelectedTag;
    }

    public static enum Button {
        TAGSELECTED, CANCEL
    }
}
