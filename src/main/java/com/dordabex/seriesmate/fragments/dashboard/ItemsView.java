/*
 * ItemsPresenter reads the screen's category, filter, page, query, list slug, item id and user
 * settings through these methods, and pushes back items, loading state, paging, total count and
 * sort option.
 */
package com.dordabex.seriesmate.fragments.dashboard;

import com.dordabex.apihelper.api.trakt.entities.TraktItem;
import com.dordabex.seriesmate.ShowPreferences;
import com.dordabex.seriesmate.fragment.TraktItemsFragment;

import java.util.List;

public interface ItemsView {
    void setLoading(boolean isLoading);

    void setSortOption(TraktItemsFragment.SortOrder sortOrder);

    void setPaginated(boolean hasMoreData);

    void appendItems(List<TraktItem> items);

    TraktItemsFragment.ListSource getCategory();

    void notifyDataChanged();

    void setTotalCount(int totalCount);

    /**
     * Pages start at 1: the presenter replaces the items on page 1 and appends them on later
     * pages.
     */
    int getPage();

    TraktItemsFragment.FilterType getFilterType();

    String getListSlug();

    String getQuery();

    long getItemId();

    void clearItems();

    void setItems(List<TraktItem> shows);

    ShowPreferences getUserSettings();
}
