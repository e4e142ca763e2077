package com.dordabex.apihelper.api.youtube.entities;

/**
 * The "default" variant of a search result's thumbnails. Its url, width and height are not read.
 */
public class Default {

    public Default() {
    }
}
