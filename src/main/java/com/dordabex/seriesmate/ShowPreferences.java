package com.dordabex.seriesmate;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Filter and sort settings of one list page, found by its page name. Stored as "PageFilter", the
 * class the schema migration edits.
 * Each boolean filter left true keeps its items, so a fresh record restricts no query:
 * DatabaseManager.applyRestrictions adds a condition only for a false flag (for dismissed: true,
 * for cached: an explicit false).
 * Of the int sort slots only one is non-zero at a time; its sign gives the direction (negative =
 * descending).
 */
@RealmClass(name = "PageFilter")
public class ShowPreferences extends RealmObject {

    /** "progress", "history", "watchlist", ... */
    @PrimaryKey
    private String pageName;
    /** Label of the chosen FilterType */
    private String name;
    /** Case-insensitive "title contains" filter */
    private String searchText;

    /** false hides completed items */
    private boolean visible = true;
    /** explicit false hides completed items (dashboard "next to watch") */
    private Boolean cached;
    /** false hides items not completed */
    private boolean pinned = true;
    /** true hides shows with no episodes left (the column the v6 migration adds) */
    private boolean showNoEpisodesLeft;
    /** false hides ended and canceled shows */
    private boolean synced = true;
    /** false hides returning series */
    private boolean collected = true;
    /** false hides watched items */
    private boolean notifications = true;
    /** false hides rated items */
    private boolean watched = true;
    /** false hides collected items */
    private boolean checkedIn = true;
    /** false hides uncollected items */
    private boolean subscribed = true;
    /** Show section headers */
    private boolean archived;

    /** Sort by name */
    private int title;
    /** Sort by date added */
    private int count;
    /** Sort by rating */
    private int rating;
    /** Sort by release date */
    private int sortIndex;
    /** Sort by recently watched */
    private int progress;
    /** Sort by completed percentage (the filter panel calls it position) */
    private int completed;
    /** Sort by most episodes left */
    private int total;

    public void setLabel(String pageName) {
        this.pageName = pageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Boolean getCached() {
        return cached;
    }

    public void setCached(Boolean cached) {
        this.cached = cached;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isDismissed() {
        return showNoEpisodesLeft;
    }

    public void setDismissed(boolean dismissed) {
        this.showNoEpisodesLeft = dismissed;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public boolean isNotifications() {
        return notifications;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    public boolean isWatched() {
        return watched;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public boolean isCheckedIn() {
        return checkedIn;
    }

    public void setCheckedIn(boolean checkedIn) {
        this.checkedIn = checkedIn;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getPosition() {
        return completed;
    }

    public void setPosition(int position) {
        this.completed = position;
    }

    public int getCompleted() {
        return completed;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** Clears every sort slot */
    public void reset() {
        title = count = rating = sortIndex = progress = completed = total = 0;
    }

    /** Restores the filters of a fresh record: everything is shown */
    public void resetDefaults() {
        visible = pinned = synced = collected = notifications = watched = checkedIn = subscribed = true;
        showNoEpisodesLeft = false;
        cached = null;
    }
}
