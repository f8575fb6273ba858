/*
 * Sends the analytics integration's messages, with or without a thrown cause, to the
 * java.util.logging logger named ZReports.
 */
package com.calvodex.zrmeinteg.common;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The log of the analytics integration.
 */
public class ZRLogger {

    private static final Logger LOGGER = Logger.getLogger("ZReports");

    public static void log(Level level, String message) {
        LOGGER.log(level, message);
    }

    public static void log(Level level, String message, Throwable thrown) {
        LOGGER.log(level, message, thrown);
    }
}
