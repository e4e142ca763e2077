package com.dordabex.apihelper.api.trakt.entities;

/**
 * The seasons part of a user's stats. The app reads none of its counts.
 */
public class SeasonsStats {
}
