package com.dordabex.apihelper.api.metapi.entities;

/**
 * A cinema showing a movie. Movie only keeps a list of them; nothing fills or reads one.
 */
public class Theater {
}
