/*
 * Event object with no fields; subscribers react to its type alone.
 */
package com.dordabex.seriesmate.event;

public class ResetEvent {

    public ResetEvent() {

    }

}
