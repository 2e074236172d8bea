package com.pridanix.uwbtoolboxapp.screens.common;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Listeners may be notified from another thread than the one that registers them (the GL
 * thread), so the set is copy-on-write and each notification walks a snapshot.
 */
public abstract class BaseObservable<ListenerType> {

    private final Set<ListenerType> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Adding a listener twice keeps one entry, so it is notified once.
     */
    public void registerListener(ListenerType listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(ListenerType listener) {
        mListeners.remove(listener);
    }

    /**
     * A read-only view; iterating it walks a snapshot, so listeners may unregister during a
     * notification.
     */
    protected Set<ListenerType> getListeners() {
        return Collections.unmodifiableSet(mListeners);
    }
}
