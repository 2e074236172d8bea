/*
 * Shows one tag as a grid cell: bindTag copies the tag's name, its last position formatted as
 * distance and as angle, and its color into the views, and keeps the tag so that the root's click
 * listener can report it to the registered listeners.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.model.TrackedTag;
import com.pridanix.uwbtoolboxapp.screens.common.views.BaseObservableView;
import com.pridanix.uwbtoolboxapp.support.PositionFormat;

public class TrackerItemViewImpl extends BaseObservableView<TrackerItemView.Listener> implements TrackerItemView {

    private final TextView mName;
    private final TextView mDistance;
    private final TextView mAngle;
    private final View mColor;
    /**
     * Null until bindTag is first called, so a click before then reports null.
     */
    private TrackedTag mTag;

    public TrackerItemViewImpl(LayoutInflater inflater, ViewGroup parent) {
        setRootView(inflater.inflate(R.layout.tracker_listitem, parent, false));
        mName = findViewById(R.id.trackeritem_name);
        mDistance = findViewById(R.id.trackeritem_distance);
        mAngle = findViewById(R.id.trackeritem_angle);
        mColor = findViewById(R.id.trackeritem_color);

        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are read at click time, so any registered after construction are
                // notified too, and a reused cell reports the tag bound last.
                for (Listener listener : getListeners()) {
                    listener.onClick(mTag);
                }
            }
        });
    }

    @Override
    public void bindTag(TrackedTag tag) {
        mTag = tag;
        mName.setText(tag.getName());
        mDistance.setText(PositionFormat.getDistanceFormat(tag.getLastPosition()));
        mAngle.setText(PositionFormat.getAngleFormat(tag.getLastPosition()));
        mColor.setBackgroundColor(tag.getColor());
    }
}
