/*
 * Event pairing a Values.PROGRESS value with a SeasonRecord in public fields. Its constructor
 * takes progress first and season second, the reverse of the field order.
 */
package com.dordabex.seriesmate.event;

import com.dordabex.apihelper.api.Values;
import com.dordabex.seriesmate.model.SeasonRecord;

public class ProgressDataEvent {

    public SeasonRecord season;
    public Values.PROGRESS progress;

    public ProgressDataEvent(Values.PROGRESS progress, SeasonRecord season) {
        this.progress = progress;
        this.season = season;
    }

}
