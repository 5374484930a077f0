/*
 * Holds the candidate first, middle and last names. Each array is null when the response omits it.
 */
package com.prinorix.network.content;

/**
 * The names a user may pick a screen name from, in three lists.
 */
public class UserNamesContent extends BaseContent {
    private String[] firstNames;
    private String[] middleNames;
    private String[] lastNames;

    public String[] getFirstNames() {
        return firstNames;
    }

    public String[] getMiddleNames() {
        return middleNames;
    }

    public String[] getLastNames() {
        return lastNames;
    }
}
