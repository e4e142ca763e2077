package com.dordabex.apihelper.api;

import android.content.Context;

/**
 * Holds the application context and the AppInterface the app hands over at start-up. The API
 * wrappers read their keys and settings from it.
 */
public class APIManager {

    private static APIManager mInstance;
    private Context mContext;
    private AppInterface mAppInterface;

    public static synchronized APIManager getInstance() {
        if (mInstance == null) {
            mInstance = new APIManager();
        }
        return mInstance;
    }

    /**
     * Called once from Application.onCreate, before any wrapper is used.
     */
    public void AppInitialization(Context context, AppInterface appInterface) {
        mContext = context;
        mAppInterface = appInterface;
    }

    public AppInterface getAppInterface() {
        return mAppInterface;
    }

    public Context getContext() {
        return mContext;
    }
}
