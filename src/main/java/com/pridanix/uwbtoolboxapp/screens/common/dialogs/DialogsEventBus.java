package com.pridanix.uwbtoolboxapp.screens.common.dialogs;

import com.pridanix.uwbtoolboxapp.screens.common.BaseObservable;

/**
 * Carries each dialog's result to every registered listener; the event's class tells which
 * dialog sent it.
 */
public class DialogsEventBus extends BaseObservable<DialogsEventBus.Listener> {

    public interface Listener {
        void onDialogEvent(Object event);
    }

    /**
     * Runs each listener synchronously on the caller's thread; only listeners registered at that
     * moment receive the event.
     */
    public void postEvent(Object event) {
        for (Listener listener : getListeners()) {
            listener.onDialogEvent(event);
        }
    }
}
