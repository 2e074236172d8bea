/*
 * Inflates the splash layout and keeps its version label, which showAppVersion fills from a
 * formatted string resource with the given version put in.
 */
package com.pridanix.uwbtoolboxapp.screens.splash;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.screens.common.views.BaseObservableView;

public class SplashViewImpl extends BaseObservableView<SplashView.Listener> implements SplashView {

    private final TextView mVersion;

    public SplashViewImpl(LayoutInflater inflater, ViewGroup parent) {
        // With attachToRoot false the inflated view is not added to parent here; parent only
        // supplies its layout parameters.
        setRootView(inflater.inflate(R.layout.activity_splash, parent, false));
        mVersion = findViewById(R.id.splash_txt_version);
    }

    @Override
    public void showAppVersion(String version) {
        mVersion.setText(getContext().getString(R.string.splash_version, version));
    }
}
