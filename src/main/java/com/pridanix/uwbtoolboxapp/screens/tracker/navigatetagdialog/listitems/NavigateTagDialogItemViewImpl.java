/*
 * Inflates one row of the navigate-tag dialog list and binds a TrackedTag to it. The row shows the
 * tag's name, and clicks on the row's background frame are reported to the caller's Listener.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.navigatetagdialog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.model.TrackedTag;
import com.pridanix.uwbtoolboxapp.screens.common.views.BaseView;

public class NavigateTagDialogItemViewImpl extends BaseView implements NavigateTagDialogItemView {
    private final TextView mTagName;
    private ConstraintLayout mTagFrame;

    public NavigateTagDialogItemViewImpl(LayoutInflater inflater, ViewGroup parent) {
        setRootView(inflater.inflate(R.layout.addtagsdialog_listitem, parent, false));
        mTagName = findViewById(R.id.addtagsdialogitem_name);
        mTagFrame = findViewById(R.id.addtagsdialogitem_background);
    }

    /**
     * Each call sets a new click listener on the frame, replacing the previous one, so a reused
     * row reports only the tag bound to it most recently.
     */
    @Override
    public void bindTag(final TrackedTag item, final Listener callback) {
        mTagName.setText(item.getName());

        mTagFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onTagClicked(item);
            }
        });
    }

}
