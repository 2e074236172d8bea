/*
 * Inflates one row of the distance alert list and fills it from a DistanceAlertRecyclerItem. A
 * threshold item shows the separator line with its limit, and a tag item hides the line and shows
 * the tag's name and formatted distance. Rows are recycled, so each branch sets all three views;
 * otherwise text or the line from an earlier item would stay visible.
 */
package com.pridanix.uwbtoolboxapp.screens.distancealert.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.model.Position;
import com.pridanix.uwbtoolboxapp.screens.common.views.BaseView;
import com.pridanix.uwbtoolboxapp.screens.distancealert.DistanceAlertNotification;
import com.pridanix.uwbtoolboxapp.screens.distancealert.adapters.DistanceAlertRecyclerItem;
import com.pridanix.uwbtoolboxapp.support.PositionFormat;

/**
 * A tag row shows the tag's name and distance; a threshold row shows a line marked with its limit.
 */
public class DistanceAlertItemViewImpl extends BaseView implements DistanceAlertItemView {

    private final TextView mName;
    private final TextView mDistance;
    private final View mLine;

    public DistanceAlertItemViewImpl(LayoutInflater inflater, ViewGroup parent) {
        setRootView(inflater.inflate(R.layout.distancealert_listitem, parent, false));
        mName = findViewById(R.id.distancealertitem_name);
        mDistance = findViewById(R.id.distancealertitem_distance);
        mLine = findViewById(R.id.distancealertitem_line);
    }

    @Override
    public void bindNotification(DistanceAlertRecyclerItem distanceAlert) {
        if (distanceAlert.isThresholdLine()) {
            mLine.setVisibility(View.VISIBLE);
            // Cleared because a recycled row may still show a tag name; the integer division below
            // also drops any remainder, so a limit of 150 would show as "1 m".
            mName.setText("");
            // Limits are whole metres in cm: 100 shows as "1 m".
            mDistance.setText(distanceAlert.getThresholdLimit() / 100 + " m");
        } else {
            // A tag item must carry a notification here, because its tag and distance are read
            // without a null check.
            DistanceAlertNotification notification = distanceAlert.getNotification();
            mLine.setVisibility(View.GONE);
            mName.setText(notification.getTag().getName());
            // The single distance is wrapped as a Position with y 0, which is the form
            // getDistanceFormat takes.
            mDistance.setText(PositionFormat.getDistanceFormat(new Position(notification.getDistance(), 0)));
        }
    }
}
