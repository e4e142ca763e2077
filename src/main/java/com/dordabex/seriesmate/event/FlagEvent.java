/*
 * Event carrying a single boolean in a public, mutable field named enabled.
 */
package com.dordabex.seriesmate.event;

public class FlagEvent {

    public boolean enabled;

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }

}
