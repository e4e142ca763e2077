/*
 * Event object with no fields; subscribers react to its type alone.
 */
package com.dordabex.seriesmate.event;

public class ResumeEvent {

    public ResumeEvent() {

    }

}
