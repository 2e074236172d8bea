/*
 * Inflates one tag row, shows the tag's name and colours its frame for the selected or idle state;
 * clicks on the frame go to the listener given in bindTag, carrying the position passed with it.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.addtagsdialog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.model.MKTag;
import com.pridanix.uwbtoolboxapp.screens.common.views.BaseView;

public class AddTagsDialogItemViewImpl extends BaseView implements AddTagsDialogItemView {
    private final TextView mTagName;
    private ConstraintLayout mTagFrame;

    public AddTagsDialogItemViewImpl(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        setRootView(inflater.inflate(R.layout.addtagsdialog_listitem, parent, false));

        mTagName = findViewById(R.id.addtagsdialogitem_name);
        mTagFrame = findViewById(R.id.addtagsdialogitem_background);
    }

    @Override
    public void bindTag(MKTag tag, final int position, final Listener listener) {
        mTagName.setText(tag.getName());

        // Each bind replaces the previous listener, so a recycled row reports the position from
        // its latest bind rather than an old one.
        mTagFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTagClicked(position);
            }
        });
    }

    @Override
    public void setBackgroundSelected() {
        mTagFrame.setBackgroundColor(getContext().getResources()
                .getColor(R.color.addtagsdialogitem_backgroundselected));
    }

    @Override
    public void setBackgroundIdle() {
        mTagFrame.setBackgroundColor(getContext().getResources()
                .getColor(R.color.addtagsdialogitem_backgroundidle));
    }
}
