package com.dordabex.apihelper.api.trakt.entities;

/**
 * Common type of the user reviews shown for an item. Comment is the one kind the app reads.
 */
public class Review {
}
