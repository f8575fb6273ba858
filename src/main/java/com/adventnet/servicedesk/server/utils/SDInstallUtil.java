package com.adventnet.servicedesk.server.utils;

import java.io.IOException;

/**
 * How the server was installed: the port and scheme of its web connector (settings webserver.port and
 * webserver.scheme of conf/server.properties; system properties of the same names win).
 */
public class SDInstallUtil {

    public static int getWebServerPort() throws IOException {
        return Integer.parseInt(SDDataManager.getSetting("webserver.port"));
    }

    public static String getWebServerScheme() throws IOException {
        return SDDataManager.getSetting("webserver.scheme");
    }
}
