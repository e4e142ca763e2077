package com.dordabex.apihelper.api.youtube.entities;

/**
 * The "medium" variant of a search result's thumbnails. Its url, width and height are not read.
 */
public class Medium {

    public Medium() {
    }
}
