/*
 * Mutable key/value record. The constructor sets only key and value, so title and subtitle start
 * null and count starts at zero.
 */
package com.dordabex.seriesmate.model;

public class ListItem {

    public String key;
    public String title;
    public String subtitle;
    public String value;
    public int count;

    public ListItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

}
