/*
 * Adapts a list of DistanceAlertRecyclerItem to rows built by the ViewFactory. Each holder keeps
 * its item view, so binding only passes it the item at the given position. The adapter starts with
 * an empty list and shows no rows until bindItemList is called.
 */
package com.pridanix.uwbtoolboxapp.screens.distancealert.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridanix.uwbtoolboxapp.screens.common.ViewFactory;
import com.pridanix.uwbtoolboxapp.screens.distancealert.listitem.DistanceAlertItemViewImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the controller's item list by reference; notifyDataSetChanged redraws it.
 */
public class DistanceAlertRecyclerAdapter extends RecyclerView.Adapter<DistanceAlertRecyclerAdapter.MyViewHolder> {

    private final ViewFactory mViewFactory;
    private List<DistanceAlertRecyclerItem> mItemList = new ArrayList<>();

    public DistanceAlertRecyclerAdapter(ViewFactory viewFactory) {
        mViewFactory = viewFactory;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it appear on the next
     * notifyDataSetChanged without another bind.
     */
    public void bindItemList(List<DistanceAlertRecyclerItem> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private final DistanceAlertItemViewImpl mView;

        public MyViewHolder(DistanceAlertItemViewImpl view) {
            super(view.getRootView());
            mView = view;
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(mViewFactory.getDistanceAlertItemView(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Rows are recycled, so every bind must set the whole row; DistanceAlertItemViewImpl does
        // this for both kinds of item.
        holder.mView.bindNotification(mItemList.get(position));
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }
}
