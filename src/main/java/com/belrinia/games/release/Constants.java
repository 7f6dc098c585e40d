/*
 * Shared string constants: a function id prefix and the preferences file name.
 */
package com.belrinia.games.release;

public class Constants {

    public static final String FUNID_PREFIX = "webpage_";
    public static final String PREF_NAME = "jcwallet";

}
