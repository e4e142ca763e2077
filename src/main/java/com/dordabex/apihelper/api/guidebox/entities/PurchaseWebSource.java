package com.dordabex.apihelper.api.guidebox.entities;

/**
 * A place to buy a movie online. Movie only keeps a list of them; nothing fills or reads one.
 */
public class PurchaseWebSource {
}
