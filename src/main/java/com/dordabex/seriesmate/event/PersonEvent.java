/*
 * Event carrying a TMDb Person; BioFragment posts it once the person's details load.
 */
package com.dordabex.seriesmate.event;

import com.dordabex.apihelper.api.tmdb.entities.Person;

public class PersonEvent {

    public Person person;

    public PersonEvent(Person person) {
        this.person = person;
    }

}
