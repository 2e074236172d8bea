/*
 * Shows a short Android toast with a given message, using the context stored at construction.
 */
package com.pridanix.uwbtoolboxapp.screens.common.toastshelper;

import android.content.Context;
import android.widget.Toast;

public class ToastsHelper {

    private Context mContext;

    public ToastsHelper(Context context) {
        mContext = context;
    }

    public void notifyGenericMessage(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
