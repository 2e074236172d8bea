/*
 * Adds listener registration and removal to a view that exposes its root view.
 */
package com.pridanix.uwbtoolboxapp.screens.common.views;

public interface IBaseObservableView<ListenerType> extends IBaseView {
    void registerListener(ListenerType listener);

    void unregisterListener(ListenerType listener);
}
