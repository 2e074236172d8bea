/*
 * Holds the view's inflated root. findViewById and getContext both go through that root, so a
 * subclass must call setRootView before using either one, as every constructor shown does first.
 */
package com.pridanix.uwbtoolboxapp.screens.common.views;

import android.content.Context;
import android.view.View;

public abstract class BaseView implements IBaseView {

    private View mRootView;

    @Override
    public View getRootView() {
        return mRootView;
    }

    protected void setRootView(View rootView) {
        mRootView = rootView;
    }

    protected <T extends View> T findViewById(int id) {
        return getRootView().findViewById(id);
    }

    protected Context getContext() {
        return getRootView().getContext();
    }
}
