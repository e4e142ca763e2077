package com.dordabex.seriesmate.components.injector;

/**
 * Called by InjectorHolder once the app's objects are ready to use.
 */
public interface InjectorCallback {
    void onReady();
}
