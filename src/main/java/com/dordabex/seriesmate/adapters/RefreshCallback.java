package com.dordabex.seriesmate.adapters;

/**
 * Single callback with no arguments; nothing in it carries what changed.
 */
public interface RefreshCallback {

    void onRefresh();
}
