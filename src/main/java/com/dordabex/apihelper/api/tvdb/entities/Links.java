package com.dordabex.apihelper.api.tvdb.entities;

/**
 * The paging links of a TVDB episode page. No TVDB episode request exists, so nothing is read
 * from it.
 */
public class Links {
}
