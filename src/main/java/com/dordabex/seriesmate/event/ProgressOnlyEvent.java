/*
 * Event carrying only a Values.PROGRESS value, without the SeasonRecord that ProgressDataEvent
 * also holds.
 */
package com.dordabex.seriesmate.event;

import com.dordabex.apihelper.api.Values;

public class ProgressOnlyEvent {

    public Values.PROGRESS progress;

    public ProgressOnlyEvent(Values.PROGRESS progress) {
        this.progress = progress;
    }

}
