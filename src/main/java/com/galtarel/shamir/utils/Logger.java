/*
 * Static Log methods that take a message, with or without a tag, and return nothing.
 */
package com.galtarel.shamir.utils;

public class Logger {

    private static final String DEFAULT_TAG = "LOGGER_";

    public static void Log(String message){
    }

    public static void Log(String tag, String message) {
    }
}
