/*
 * Verb strings that ResourceCacheUpdater compares, ignoring case, to choose a cache action.
 */
package com.pelnetro.ucap.resourcecache.observer;

public class ResourceCacheUpdateVerb {

    public static final String VERB_ADD = "add";

    public static final String VERB_UPDATE = "update";

    public static final String VERB_REMOVE = "remove";

}
