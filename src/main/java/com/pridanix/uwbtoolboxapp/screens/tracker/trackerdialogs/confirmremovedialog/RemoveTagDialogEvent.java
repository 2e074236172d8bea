/*
 * Immutable result of the remove-tag prompt: it holds which answer was given and, for POSITIVE,
 * the tag that was bound to the dialog.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.trackerdialogs.confirmremovedialog;

import com.pridanix.uwbtoolboxapp.model.TrackedTag;

public class RemoveTagDialogEvent {

    /**
     * CANCELLED covers both the negative button and a dismissed dialog, and its tag is always
     * null.
     */
    public enum Button {
        POSITIVE, CANCELLED
    }

    private final Button mClickedButton;
    private final TrackedTag mTrackedTag;

    public RemoveTagDialogEvent(Button clickedButton, TrackedTag trackedTag) {
        mClickedButton = clickedButton;
        mTrackedTag = trackedTag;
    }

    public Button getClickedButton() {
        return mClickedButton;
    }

    public TrackedTag getTagToRemove() {
        return mTrackedTag;
    }

}
