/*
 * Event object with no fields, so subscribers can react only to its type.
 */
package com.dordabex.seriesmate.event;

public class BooleanEvent {

    public BooleanEvent(boolean flag) {

    }

}
