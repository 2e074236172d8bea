/*
 * Inflates the distance alert screen and forwards the close button to every registered listener.
 * Its rows are shown through a DistanceAlertRecyclerAdapter built from the given factory.
 * bindDistanceAlertItemList hands a list to the adapter, and update only asks for a full redraw
 * after the items have changed.
 */
package com.pridanix.uwbtoolboxapp.screens.distancealert;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.screens.common.ViewFactory;
import com.pridanix.uwbtoolboxapp.screens.common.views.BaseObservableView;
import com.pridanix.uwbtoolboxapp.screens.distancealert.adapters.DistanceAlertRecyclerAdapter;
import com.pridanix.uwbtoolboxapp.screens.distancealert.adapters.DistanceAlertRecyclerItem;

import java.util.List;

public class DistanceAlertViewImpl extends BaseObservableView<DistanceAlertView.Listener> implements DistanceAlertView {

    private final DistanceAlertRecyclerAdapter mAdapter;

    public DistanceAlertViewImpl(LayoutInflater inflater, ViewGroup parent, ViewFactory viewFactory) {
        // attachToRoot is false, so the root is not added to the parent here; whoever uses the
        // view sets or adds it.
        setRootView(inflater.inflate(R.layout.activity_distancealert, parent, false));

        findViewById(R.id.distancealert_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : getListeners()) {
                    listener.onCloseButtonClicked();
                }
            }
        });

        RecyclerView recyclerView = findViewById(R.id.distancealert_recyclerview);
        // A RecyclerView shows no rows without a layout manager; a vertical linear list is the
        // default.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new DistanceAlertRecyclerAdapter(viewFactory);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void bindDistanceAlertItemList(List<DistanceAlertRecyclerItem> itemList) {
        mAdapter.bindItemList(itemList);
    }

    @Override
    public void update() {
        // Only redraws: the adapter still holds the last list given to bindDistanceAlertItemList,
        // so changes must be made in that same list object to appear.
        mAdapter.notifyDataSetChanged();
    }
}
