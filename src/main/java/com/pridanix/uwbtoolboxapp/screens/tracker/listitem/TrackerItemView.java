package com.pridanix.uwbtoolboxapp.screens.tracker.listitem;

import com.pridanix.uwbtoolboxapp.model.TrackedTag;
import com.pridanix.uwbtoolboxapp.screens.common.views.IBaseObservableView;

/**
 * One cell of the tracker's tag grid; a tap reports the bound tag.
 */
public interface TrackerItemView extends IBaseObservableView<TrackerItemView.Listener> {
    interface Listener {
        void onClick(TrackedTag tag);
    }

    /**
     * Each call replaces the tag that a later tap reports.
     */
    void bindTag(TrackedTag tag);
}
