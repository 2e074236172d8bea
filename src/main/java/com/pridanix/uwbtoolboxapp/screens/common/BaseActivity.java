/*
 * Builds one ControllerCompositionRoot per activity instance on the first call and reuses it after
 * that, pairing the app-wide CompositionRoot with this activity. The cast requires the application
 * object to be a CustomApplication; with any other application class it throws ClassCastException.
 */
package com.pridanix.uwbtoolboxapp.screens.common;

import androidx.appcompat.app.AppCompatActivity;

import com.pridanix.uwbtoolboxapp.common.CustomApplication;
import com.pridanix.uwbtoolboxapp.common.dependencyinjection.ControllerCompositionRoot;

public abstract class BaseActivity extends AppCompatActivity {

    private ControllerCompositionRoot mControllerCompositionRoot;

    protected ControllerCompositionRoot getCompositionRoot() {
        if (mControllerCompositionRoot == null) {
            mControllerCompositionRoot = new ControllerCompositionRoot(
                    ((CustomApplication) getApplication()).getCompositionRoot(), this);
        }
        return mControllerCompositionRoot;
    }
}
