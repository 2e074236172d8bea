/*
 * A tag row that reports clicks with its row position and shows a selected or idle background.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.addtagsdialog.listitems;

import com.pridanix.uwbtoolboxapp.model.MKTag;

public interface AddTagsDialogItemView {
    interface Listener {
        void onTagClicked (int position);
    }

    void bindTag(MKTag tag, int position, Listener listener);

    void setBackgroundSelected();

    void setBackgroundIdle();
}
