/*
 * Lazily creates one DialogsEventBus on first request and returns that same instance on every
 * later call, so all callers sharing this CompositionRoot share one bus.
 */
package com.pridanix.uwbtoolboxapp.common.dependencyinjection;

import com.pridanix.uwbtoolboxapp.screens.common.dialogs.DialogsEventBus;

public class CompositionRoot {

    // Global EventBus for DialogsFragments
    //
    private DialogsEventBus mDialogsEventBus;

    public DialogsEventBus getDialogsEventBus() {
        if (mDialogsEventBus == null) {
            mDialogsEventBus = new DialogsEventBus();
        }
        return mDialogsEventBus;
    }

    public String accessGlobalObject(){
        return "";
    }
}
