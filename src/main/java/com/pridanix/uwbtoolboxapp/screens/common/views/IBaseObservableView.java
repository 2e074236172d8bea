package com.pridanix.uwbtoolboxapp.screens.common.views;

/**
 * A view that notifies listeners of the given type about user actions.
 */
public interface IBaseObservableView<ListenerType> extends IBaseView {
    void registerListener(ListenerType listner);

    void unregisterListener(ListenerType listner);
}
