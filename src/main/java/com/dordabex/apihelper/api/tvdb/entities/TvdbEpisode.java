package com.dordabex.apihelper.api.tvdb.entities;

/**
 * One episode of a TVDB episode page. No TVDB episode request exists, so nothing is read from it.
 */
public class TvdbEpisode {
}
