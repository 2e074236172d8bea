/*
 * Declares the tracker screen view. It shows the list of tracked tags, a radar of tag points and a
 * location panel with a toggle and a GL surface. Listeners hear about toggle changes, tag clicks,
 * closing and adding tags.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker;

import android.opengl.GLSurfaceView;

import com.pridanix.uwbtoolboxapp.model.Position;
import com.pridanix.uwbtoolboxapp.model.TrackedTag;
import com.pridanix.uwbtoolboxapp.screens.common.views.IBaseObservableView;
import com.pridanix.uwbtoolboxapp.screens.tracker.radarview.RadarPoint;

import java.util.List;

public interface TrackerView extends IBaseObservableView<TrackerView.Listener> {
    interface Listener {
        void onToggleClicked(boolean activate);

        void onTagClick(TrackedTag tag);

        void onCloseButtonClicked();

        void onAddTagsClicked();
    }

    void bindTagList(List<TrackedTag> tagList);

    GLSurfaceView getSurfaceView();

    /**
     * Redraws every row of the current list without replacing it, whereas
     * refreshTrackedTagsInfoDiff swaps in a new list and animates only the differences.
     */
    void refreshTrackedTagsInfoFull();

    void refreshTrackedTagsInfoDiff(List<TrackedTag> tagList);

    void updateRadarViewPositions(List<RadarPoint> pointList);

    void showLocationView();

    void hideLocationView();

    void showRadarView();

    void hideRadarView();

    void disableLocationView();

    void updateLocationViewInfo(Position position);

    void setSwitchState(boolean active);
}
