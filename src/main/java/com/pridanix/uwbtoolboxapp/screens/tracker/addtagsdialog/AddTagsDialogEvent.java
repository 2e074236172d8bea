/*
 * Carries a dialog outcome over the event bus: which button closed it and, for SAVE, the selected
 * row positions in the tag list.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.addtagsdialog;

import java.util.Set;

public class AddTagsDialogEvent {
    public enum Button {SAVE, CANCEL}

    private final Button mClickedButton;
    private final Set<Integer> mSelectedTagPositions;

    public AddTagsDialogEvent(Button clickedButton) {
        mClickedButton = clickedButton;
        // Null rather than an empty set, so receivers must check before reading positions.
        mSelectedTagPositions = null;
    }

    public AddTagsDialogEvent(Button clickedButton,
                              Set <Integer> selectedTagsPositions) {
        mClickedButton = clickedButton;
        mSelectedTagPositions = selectedTagsPositions;
    }

    public Button getClickedButton() {
        return mClickedButton;
    }

    public Set<Integer> getSelectedTagsPositions() {
        return mSelectedTagPositions;
    }

}
