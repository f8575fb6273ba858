// Stand-in for the maker's server framework: messages for the console the server was started from.
package com.adventnet.mfw;

public final class ConsoleOut {

    private ConsoleOut() {
    }

    public static void println(String message) {
        System.out.println(message);
    }
}
