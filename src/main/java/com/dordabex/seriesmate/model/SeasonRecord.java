/*
 * Mutable season summary; firstId and lastId are boxed Longs and may be null.
 */
package com.dordabex.seriesmate.model;

public class SeasonRecord {

    public String name;
    public String notes;
    public int count;
    public Long firstId;
    public Long lastId;

}
