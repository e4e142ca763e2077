/*
 * Event pairing a Values.PROGRESS value with a SeasonRecord, the same shape as ProgressDataEvent.
 * Its constructor likewise takes progress first, then season.
 */
package com.dordabex.seriesmate.event;

import com.dordabex.apihelper.api.Values;
import com.dordabex.seriesmate.model.SeasonRecord;

public class ProgressUpdateEvent {

    public SeasonRecord season;
    public Values.PROGRESS progress;

    public ProgressUpdateEvent(Values.PROGRESS progress, SeasonRecord season) {
        this.progress = progress;
        this.season = season;
    }

}
