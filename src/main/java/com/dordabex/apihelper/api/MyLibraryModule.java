package com.dordabex.apihelper.api;

import io.realm.annotations.RealmModule;

/**
 * Realm module of this library: every Realm model class of com.dordabex.apihelper.
 */
@RealmModule(library = true, allClasses = true)
public class MyLibraryModule {
}
