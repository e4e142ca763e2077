package com.dordabex.apihelper.api.trakt.entities;

/**
 * Reply of the sync, hidden-item and list-item writes. The callers only need to know that the
 * write succeeded, so its counts are not read.
 */
public class SyncResponse {
}
