package com.calvodex.servicedesk.security;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Security helpers of the service desk.
 */
public class SecurityUtil {

    private static final Logger LOGGER = Logger.getLogger(SecurityUtil.class.getName());

    /** Records an outside program that the server runs, with its arguments (callers leave secrets out). */
    public static void logRemoteCommand(String purpose, String command) {
        LOGGER.log(Level.INFO, "Running a command: {0} {1}", new Object[] {purpose, command});
    }
}
