/*
 * Event carrying one Values.DATASOURCE value in a public, mutable field that the constructor sets.
 */
package com.dordabex.seriesmate.event;

import com.dordabex.apihelper.api.Values;

public class DataSourceEvent {

    public Values.DATASOURCE dataSource;

    public DataSourceEvent(Values.DATASOURCE dataSource) {
        this.dataSource = dataSource;
    }

}
