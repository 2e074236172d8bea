/*
 * Lists the bound tags as rows and lets the user toggle up to MAX_TRACKED_TAGS of them, keeping
 * the selection as a set of row indexes. A click on a row runs the listener set in
 * onBindViewHolder, which updates the set and redraws all rows so each background matches it;
 * AddTagsDialog reads the set when saving.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.addtagsdialog;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridanix.uwbtoolboxapp.model.MKTag;
import com.pridanix.uwbtoolboxapp.screens.common.ViewFactory;
import com.pridanix.uwbtoolboxapp.screens.common.toastshelper.ToastsHelper;
import com.pridanix.uwbtoolboxapp.screens.tracker.addtagsdialog.listitems.AddTagsDialogItemView;
import com.pridanix.uwbtoolboxapp.screens.tracker.addtagsdialog.listitems.AddTagsDialogItemViewImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddTagsRecyclerAdapter extends RecyclerView.Adapter<AddTagsRecyclerAdapter.MyViewHolder> {

    private final ViewFactory mViewFactory;
    private List<MKTag> mTagList = new ArrayList<>();
    private final ToastsHelper mToastHelper;
    public static final int MAX_TRACKED_TAGS = 5;

    /**
     * Holds indexes into mTagList, not tags; bindTagList keeps it as is, so after a new or
     * reordered list the same indexes point at other tags.
     */
    private Set<Integer> mSelectedPositionsList = new HashSet<>();

    public AddTagsRecyclerAdapter(ToastsHelper toastsHelper,
                                  ViewFactory viewFactory) {

        mToastHelper = toastsHelper;
        mViewFactory = viewFactory;
    }

    public void bindTagList (List<MKTag> tagList){
        mTagList = tagList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AddTagsDialogItemViewImpl view = mViewFactory.getAddTagsDialogItemView(parent);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int position) {
        myViewHolder.mView.bindTag(mTagList.get(position), position, new AddTagsDialogItemView.Listener() {
            @Override
            public void onTagClicked(int position) {
                // Toggle with a cap: with 5 rows already selected, a click on a sixth leaves the
                // set unchanged and shows a toast, while a click on a selected row removes it and
                // frees a slot.
                if (mSelectedPositionsList.contains(position)) {
                    mSelectedPositionsList.remove(position);
                } else if (mSelectedPositionsList.size() < MAX_TRACKED_TAGS){
                    mSelectedPositionsList.add(position);
                }
                else {
                    mToastHelper.notifyGenericMessage("Only "
                            + MAX_TRACKED_TAGS + " tags can be tracked");
                }
                // Rebinds every row, which redraws the backgrounds from the updated set.
                notifyDataSetChanged();
            }
        });
        // Both branches are set because a recycled row still shows the background of the tag it
        // held before.
        if (mSelectedPositionsList.contains(position)) {
            myViewHolder.mView.setBackgroundSelected();
        } else {
            myViewHolder.mView.setBackgroundIdle();
        }
    }

    @Override
    public int getItemCount() {
        return mTagList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        private final AddTagsDialogItemViewImpl mView;

        public MyViewHolder(AddTagsDialogItemViewImpl view) {
            super(view.getRootView());
            mView = view;

        }
    }

    public Set<Integer> getSelectedPositions(){
        return mSelectedPositionsList;
    }
}
