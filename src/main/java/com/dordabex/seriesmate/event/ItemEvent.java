/*
 * Event wrapping one TraktUpdaterManager.SyncStatus value in a public field set at construction.
 */
package com.dordabex.seriesmate.event;

import com.dordabex.seriesmate.sync.TraktUpdaterManager.SyncStatus;

public class ItemEvent {

    public SyncStatus item;

    public ItemEvent(SyncStatus item) {
        this.item = item;
    }

}
