/*
 * Adds listener registration to a view using a plain HashSet. Registering the same listener twice
 * keeps one entry, and the notification order is unspecified. Unlike BaseObservable, the set is
 * not copy-on-write, so listeners must not register or unregister while getListeners is being
 * iterated.
 */
package com.pridanix.uwbtoolboxapp.screens.common.views;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseObservableView<ListenerType> extends BaseView
        implements IBaseObservableView<ListenerType> {

    private final Set<ListenerType> mListeners = new HashSet<>();

    @Override
    public void registerListener(ListenerType listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregisterListener(ListenerType listener) {
        mListeners.remove(listener);
    }

    protected Set<ListenerType> getListeners() {
        return Collections.unmodifiableSet(mListeners);
    }
}
