package com.pridanix.uwbtoolboxapp.screens.tracker.navigatetagdialog.listitems;

import com.pridanix.uwbtoolboxapp.model.TrackedTag;

public interface NavigateTagDialogItemView {

    /**
     * Event listener must be implemented by the caller of {@link #bindTag}
     */
    interface Listener {
        void onTagClicked(TrackedTag item);
    }

    /**
     * Binds one row; the callback is captured per call, so rebinding a recycled row replaces the
     * earlier click target.
     */
    void bindTag(TrackedTag item, Listener callback);
}
