/*
 * Holds one LayoutInflater and passes it to every view it creates, so each call inflates a fresh
 * view. The parent argument is passed straight on to the view constructors. The two screen views
 * that contain lists also receive this factory itself, so their rows come from the same place and
 * use the same inflater.
 */
package com.pridanix.uwbtoolboxapp.screens.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.pridanix.uwbtoolboxapp.screens.distancealert.DistanceAlertView;
import com.pridanix.uwbtoolboxapp.screens.distancealert.DistanceAlertViewImpl;
import com.pridanix.uwbtoolboxapp.screens.distancealert.listitem.DistanceAlertItemViewImpl;
import com.pridanix.uwbtoolboxapp.screens.selectdemo.SelectDemoView;
import com.pridanix.uwbtoolboxapp.screens.selectdemo.SelectDemoViewImpl;
import com.pridanix.uwbtoolboxapp.screens.splash.SplashView;
import com.pridanix.uwbtoolboxapp.screens.splash.SplashViewImpl;
import com.pridanix.uwbtoolboxapp.screens.tracker.TrackerView;
import com.pridanix.uwbtoolboxapp.screens.tracker.TrackerViewImpl;
import com.pridanix.uwbtoolboxapp.screens.tracker.addtagsdialog.listitems.AddTagsDialogItemViewImpl;
import com.pridanix.uwbtoolboxapp.screens.tracker.listitem.TrackerItemViewImpl;
import com.pridanix.uwbtoolboxapp.screens.tracker.navigatetagdialog.listitems.NavigateTagDialogItemViewImpl;

/**
 * Creates every view; a screen's view takes a null parent, a list row its list.
 */
public class ViewFactory {

    /**
     * Comes from LayoutInflater.from on the activity in ControllerCompositionRoot, so the views it
     * inflates use that activity's context.
     */
    private final LayoutInflater mLayoutInflater;

    public ViewFactory(LayoutInflater layoutInflater) {
        mLayoutInflater = layoutInflater;
    }

    public SplashView getSplashScreenView(@Nullable ViewGroup parent) {
        return new SplashViewImpl(mLayoutInflater, parent);
    }

    public SelectDemoView getSelectDemoScreenView(@Nullable ViewGroup parent) {
        return new SelectDemoViewImpl(mLayoutInflater, parent);
    }

    /**
     * Passes itself on, so the tracker view can reach the same inflater through the row factory
     * methods below.
     */
    public TrackerView getTrackerScreenView(@Nullable ViewGroup parent) {
        return new TrackerViewImpl(mLayoutInflater, parent, this);
    }

    /**
     * Passes itself on; DistanceAlertViewImpl hands the factory to its adapter, which builds each
     * row through getDistanceAlertItemView.
     */
    public DistanceAlertView getDistanceAlertScreenView(@Nullable ViewGroup parent) {
        return new DistanceAlertViewImpl(mLayoutInflater, parent, this);
    }

    /**
     * The row factories return concrete Impl types instead of interfaces, because view holders
     * such as the one in DistanceAlertRecyclerAdapter keep them directly.
     */
    public TrackerItemViewImpl getTrackerItemView(@Nullable ViewGroup parent) {
        return new TrackerItemViewImpl(mLayoutInflater, parent);
    }

    public AddTagsDialogItemViewImpl getAddTagsDialogItemView(@Nullable ViewGroup parent) {
        return new AddTagsDialogItemViewImpl(mLayoutInflater, parent);
    }

    public NavigateTagDialogItemViewImpl getNavigateTagDialogItemView(@Nullable ViewGroup parent) {
        return new NavigateTagDialogItemViewImpl(mLayoutInflater, parent);
    }

    public DistanceAlertItemViewImpl getDistanceAlertItemView(@Nullable ViewGroup parent) {
        return new DistanceAlertItemViewImpl(mLayoutInflater, parent);
    }
}
