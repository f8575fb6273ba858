package com.adventnet.servicedesk.task;

import java.util.logging.Logger;

/**
 * Stops the server, for a start that must not go on.
 */
public class LicenseExpire {

    private static final Logger LOGGER = Logger.getLogger(LicenseExpire.class.getName());
    private static final LicenseExpire INSTANCE = new LicenseExpire();

    /** How the server is stopped: the JVM ends, unless the program that hosts the server sets another way. */
    private static Runnable shutdownAction = () -> System.exit(1);

    public static LicenseExpire getInstance() {
        return INSTANCE;
    }

    public static void setShutdownAction(Runnable action) {
        shutdownAction = action;
    }

    public void invokeShutDown() {
        LOGGER.severe("Shutting the server down");
        Thread stopper = new Thread(shutdownAction, "SDShutdown");
        stopper.start();
    }
}
