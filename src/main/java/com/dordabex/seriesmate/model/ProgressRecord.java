/*
 * Mutable progress holder; the boxed Long times may be null when a start or end is absent.
 */
package com.dordabex.seriesmate.model;

public class ProgressRecord {

    public int progress;
    public int total;
    public Long startTime;
    public Long endTime;
    public String title;
    public String url;

}
