/*
 * Turns a list of TrackedTag into rows built by ViewFactory and forwards a click on any row to its
 * Listener. The list is held by reference, so row count and content always follow the list bound
 * last.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.navigatetagdialog;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pridanix.uwbtoolboxapp.model.TrackedTag;
import com.pridanix.uwbtoolboxapp.screens.common.ViewFactory;
import com.pridanix.uwbtoolboxapp.screens.tracker.navigatetagdialog.listitems.NavigateTagDialogItemView;
import com.pridanix.uwbtoolboxapp.screens.tracker.navigatetagdialog.listitems.NavigateTagDialogItemViewImpl;

import java.util.ArrayList;
import java.util.List;

public class NavigateTagDialogRecyclerAdapter extends RecyclerView.Adapter<NavigateTagDialogRecyclerAdapter.MyViewHolder> {


    private List<TrackedTag> mTagList = new ArrayList<>();
    private Listener mListener;
    private final ViewFactory mViewFactory;


    static class MyViewHolder extends RecyclerView.ViewHolder{

        private final NavigateTagDialogItemViewImpl mView;

        public MyViewHolder(NavigateTagDialogItemViewImpl view) {
            super(view.getRootView());

            mView = view;
        }
    }

    public interface Listener {
        void onTagClicked(TrackedTag tag);
    }


    public NavigateTagDialogRecyclerAdapter(Listener listener,ViewFactory viewFactory){

        mListener = listener;
        mViewFactory = viewFactory;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void bindTagList(List<TrackedTag> tagList){
        mTagList = tagList;
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        NavigateTagDialogItemViewImpl navigateTagDialogItemView  = mViewFactory.getNavigateTagDialogItemView(parent);
        return new MyViewHolder(navigateTagDialogItemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // A new click listener is attached on every bind, so a recycled row reports the tag it
        // currently shows.
        holder.mView.bindTag(mTagList.get(position), new NavigateTagDialogItemView.Listener() {
            @Override
            public void onTagClicked(TrackedTag tag) {
               mListener.onTagClicked(tag);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is read from the bound list each time, so changes become visible after a
        // notify call.
        return mTagList.size();
    }
}
