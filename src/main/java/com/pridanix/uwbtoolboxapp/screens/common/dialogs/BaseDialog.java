package com.pridanix.uwbtoolboxapp.screens.common.dialogs;

import androidx.fragment.app.DialogFragment;

import com.pridanix.uwbtoolboxapp.common.CustomApplication;
import com.pridanix.uwbtoolboxapp.common.dependencyinjection.ControllerCompositionRoot;

public abstract class BaseDialog extends DialogFragment {

    private ControllerCompositionRoot mControllerCompositionRoot;

    /**
     * Built for the activity the dialog is attached to, so it is valid from onCreate on.
     */
    protected ControllerCompositionRoot getCompositionRoot() {
        // requireActivity throws IllegalStateException before the dialog is attached; the cast
        // needs CustomApplication as the application class.
        if (mControllerCompositionRoot == null) {
            mControllerCompositionRoot = new ControllerCompositionRoot(
                    ((CustomApplication) requireActivity().getApplication()).getCompositionRoot(),
                    requireActivity());
        }
        return mControllerCompositionRoot;
    }
}
