/*
 * Callbacks through which DashboardPresenter hands each of the five dashboard rows its loaded
 * items; DashboardFragment implements them to fill its rows.
 */
package com.dordabex.seriesmate.fragments.dashboard;

import com.dordabex.apihelper.api.trakt.entities.TraktItem;

import java.util.List;

public interface DashboardView {
        void onTrendingLoaded(List<TraktItem> items);
        void onPopularLoaded(List<TraktItem> items);
        void onUpcomingLoaded(List<TraktItem> items);
        void onNextToWatchLoaded(List<TraktItem> items);
        void onRecentlyWatchedLoaded(List<TraktItem> items);
}
