/*
 * Supplies tracked-tag rows to a RecyclerView. Each row is a TrackerItemViewImpl built by the
 * ViewFactory and bound to one TrackedTag by position. The adapter registers itself as the
 * listener of every row it creates, so a click on a row comes back through onClick and is passed
 * on as onTagClick to the adapter's own listener. The list is replaced as a whole through
 * bindTagList, and getItems exposes the current list so callers can diff against it.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridanix.uwbtoolboxapp.model.TrackedTag;
import com.pridanix.uwbtoolboxapp.screens.common.ViewFactory;
import com.pridanix.uwbtoolboxapp.screens.tracker.listitem.TrackerItemView;
import com.pridanix.uwbtoolboxapp.screens.tracker.listitem.TrackerItemViewImpl;

import java.util.ArrayList;
import java.util.List;

public class TrackerRecyclerAdapter extends RecyclerView.Adapter<TrackerRecyclerAdapter.MyViewHolder> implements TrackerItemView.Listener {
    /**
     * Starts out empty, so getItemCount is 0 until a list is bound.
     */
    private List<TrackedTag> mTagList = new ArrayList<>();
    private final ViewFactory mViewFactory;
    private final Listener mListener;


    public TrackerRecyclerAdapter(Listener listener, ViewFactory viewFactory) {
        mViewFactory = viewFactory;
        mListener = listener;
    }
    public interface Listener {
        void onTagClick(TrackedTag tag);
    }

    public void bindTagList(List<TrackedTag> tagList) {
        // Keeps the caller's list reference, so later changes the caller makes to that list appear
        // here without a notify call.
        mTagList = tagList;
        notifyDataSetChanged();
    }

    public List<TrackedTag> getItems() {
        return mTagList;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TrackerItemViewImpl mView;

        public MyViewHolder(TrackerItemViewImpl v) {
            super(v.getRootView());
            mView = v;
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TrackerItemViewImpl v = mViewFactory.getTrackerItemView(parent);
        // Each new row reports its clicks back to this adapter, which passes them on through
        // onClick.
        v.registerListener(this);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
       holder.mView.bindTag(mTagList.get(position));
    }

    @Override
    public int getItemCount() {
        return mTagList.size();
    }

    @Override
    public void onClick(TrackedTag tag) {
        mListener.onTagClick(tag);
    }
}
