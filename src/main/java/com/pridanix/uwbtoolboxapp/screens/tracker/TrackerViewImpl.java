/*
 * Builds the tracker screen from its layout and turns UI events into Listener callbacks, which are
 * sent to every registered listener. The constructor wires the close and add-tags buttons, the
 * activation toggle, a radar view linked to its scale seekbar, and a two-column tag grid backed by
 * TrackerRecyclerAdapter. A click on a tag travels from the item view to the adapter, then into
 * onTagClick here, and finally out to the listeners. The remaining methods let a controller push
 * in tag lists, radar points and location readings, and show or hide the radar and location
 * frames.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.model.Position;
import com.pridanix.uwbtoolboxapp.model.TrackedTag;
import com.pridanix.uwbtoolboxapp.screens.common.ViewFactory;
import com.pridanix.uwbtoolboxapp.screens.common.views.BaseObservableView;
import com.pridanix.uwbtoolboxapp.screens.tracker.radarview.RadarPoint;
import com.pridanix.uwbtoolboxapp.screens.tracker.radarview.RadarScaleSeekbar;
import com.pridanix.uwbtoolboxapp.screens.tracker.radarview.RadarView;
import com.pridanix.uwbtoolboxapp.support.PositionFormat;

import java.util.List;

public class TrackerViewImpl extends BaseObservableView<TrackerView.Listener> implements TrackerView, View.OnClickListener, TrackerRecyclerAdapter.Listener {

    private GLSurfaceView mSurfaceView;
    private RecyclerView mRecyclerView;
    private TrackerRecyclerAdapter mTagsRecyclerAdapter;
    private ToggleButton mToggle;
    private RadarScaleSeekbar mRadarScaleSeekbar;
    private RadarView mRadarView;
    private LinearLayout mSeparatorLayout;
    private TextView mLocationViewDistance;
    private TextView mLocationViewAngle;

    public TrackerViewImpl(LayoutInflater inflater, ViewGroup parent, ViewFactory viewFactory) {
        // attachToRoot is false, so the inflated tree is not attached to parent. The hosting
        // activity installs it with setContentView.
        setRootView(inflater.inflate(R.layout.activity_tracker, parent, false));

        findViewById(R.id.tracker_close_button).setOnClickListener(this);
        findViewById(R.id.tracker_addtags_button).setOnClickListener(this);
        mSurfaceView = findViewById(R.id.tracker_surfaceview);
        mToggle = findViewById(R.id.tracker_toggle);
        mRadarScaleSeekbar = findViewById(R.id.tracker_scale_slider);
        mRadarView = findViewById(R.id.tracker_radarviewframe);
        mRecyclerView = findViewById(R.id.tracker_recyclerview);
        mSeparatorLayout = findViewById(R.id.tracker_separator);
        mLocationViewDistance = findViewById(R.id.tracker_locationview_distance);
        mLocationViewAngle = findViewById(R.id.tracker_locationview_angle);


        // The radar view receives the scale seekbar here so that it can follow the scale the user
        // picks.
        mRadarView.bindScaleSeekbar(mRadarScaleSeekbar);

        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Passing this as the adapter listener routes tag-row clicks back into onTagClick below.
        mTagsRecyclerAdapter = new TrackerRecyclerAdapter(this, viewFactory);
        mRecyclerView.setAdapter(mTagsRecyclerAdapter);

        // OnCheckedChangeListener also fires when setChecked changes the state from code. As a
        // result, setSwitchState and disableLocationView also notify listeners whenever they flip
        // the toggle.
        mToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notifyToggleClicked(isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks from any other view id are ignored.
        if (id == R.id.tracker_addtags_button) {
            notifyAddTagsClicked();
        } else if (id == R.id.tracker_close_button) {
            notifyCloseClicked();
        }
    }

    private void notifyAddTagsClicked() {
        for (Listener listener : getListeners()) {
            listener.onAddTagsClicked();
        }
    }

    private void notifyCloseClicked() {
        for (Listener listener : getListeners()) {
            listener.onCloseButtonClicked();
        }
    }

    private void notifyToggleClicked(boolean activate) {
        for (Listener listener : getListeners()) {
            listener.onToggleClicked(activate);
        }
    }

    @Override
    public void bindTagList(List<TrackedTag> tagList) {
        mTagsRecyclerAdapter.bindTagList(tagList);
        // The separator is shown only beyond six tags. For example, 7 tags make it VISIBLE, while
        // 6 tags make it INVISIBLE, which still keeps its layout space.
        if (tagList.size() > 6) {
            mSeparatorLayout.setVisibility(View.VISIBLE);
        } else {
            mSeparatorLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public GLSurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    public void refreshTrackedTagsInfoFull() {
        // Keeps the bound list and only rebinds every visible row.
        mTagsRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshTrackedTagsInfoDiff(List<TrackedTag> tagList) {
        // The old snapshot is whatever list instance the adapter holds now. If the caller passes
        // that same instance after changing it in place, old and new are identical and no row
        // changes are found.
        List<TrackedTag> oldList = mTagsRecyclerAdapter.getItems();
        TagsListDiffUtilCallback diffUtilCallback = new TagsListDiffUtilCallback(oldList, tagList);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffUtilCallback);

        // The adapter takes the new list before the results update the rows, so its item count
        // matches the dispatched changes.
        mTagsRecyclerAdapter.bindTagList(tagList);
        diffResult.dispatchUpdatesTo(mTagsRecyclerAdapter);
    }

    @Override
    public void updateRadarViewPositions(List<RadarPoint> pointList) {
        // The radar is enabled before each draw, so the first batch of points turns it on.
        mRadarView.enableRadar();
        mRadarView.drawRadarPoints(pointList);
        // Each radar update also rebinds all tag rows, so the list reflects the latest positions.
        mTagsRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLocationView() {
        findViewById(R.id.tracker_surfaceview_frame).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLocationView() {
        // INVISIBLE keeps the frame's space in the layout, so the surrounding views do not shift.
        findViewById(R.id.tracker_surfaceview_frame).setVisibility(View.INVISIBLE);
    }

    @Override
    public void showRadarView() {
        findViewById(R.id.tracker_radarview_frame).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRadarView() {
        findViewById(R.id.tracker_radarview_frame).setVisibility(View.INVISIBLE);
    }

    @Override
    public void disableLocationView() {
        // Unchecking comes first, which tells listeners onToggleClicked(false) if the toggle was
        // on. Disabling it afterwards stops the user from turning it back on.
        mToggle.setChecked(false);
        mToggle.setEnabled(false);
    }

    @Override
    public void updateLocationViewInfo(Position position) {
        // PositionFormat turns the distance and angle of the position into display strings.
        mLocationViewDistance.setText(PositionFormat.getDistanceFormat(position));
        mLocationViewAngle.setText(PositionFormat.getAngleFormat(position));
    }

    @Override
    public void setSwitchState(boolean active) {
        // Listeners are notified only if this actually changes the checked state.
        mToggle.setChecked(active);
    }

    @Override
    public void onTagClick(TrackedTag tag) {
        // Called by the adapter when a tag row is clicked, and the tag is passed on to every
        // listener of this view.
        for (Listener listener : getListeners()) {
            listener.onTagClick(tag);
        }
    }
}
