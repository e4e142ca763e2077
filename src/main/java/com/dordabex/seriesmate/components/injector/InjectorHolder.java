package com.dordabex.seriesmate.components.injector;

import android.content.Context;

/**
 * Runs work that needs the app's objects. They are all created when the app starts, so the work
 * runs at once.
 */
public class InjectorHolder {

    private static final InjectorHolder INSTANCE = new InjectorHolder();

    private InjectorHolder() {
    }

    public static InjectorHolder getInstance() {
        return INSTANCE;
    }

    public void run(Context context, InjectorCallback callback) {
        callback.onReady();
    }
}
