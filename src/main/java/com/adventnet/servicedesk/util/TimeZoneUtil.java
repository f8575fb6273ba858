package com.adventnet.servicedesk.util;

import java.rmi.RemoteException;

/**
 * Time of the server.
 */
public class TimeZoneUtil {

    private static final TimeZoneUtil INSTANCE = new TimeZoneUtil();

    public static TimeZoneUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The current time in milliseconds since the epoch: one instant, the same in every time zone. It is
     * declared to throw RemoteException, as its callers expect.
     */
    public long getCurrentTimeInISTMillis() throws RemoteException {
        return System.currentTimeMillis();
    }
}
