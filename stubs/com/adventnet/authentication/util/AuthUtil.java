// Stand-in for the maker's sign-in framework: the credentials of the user signed in on this thread.
package com.adventnet.authentication.util;

public final class AuthUtil {

    private static final ThreadLocal<Long> USER_ID = new ThreadLocal<>();

    private AuthUtil() {
    }

    public static void setUserId(Long userId) {
        USER_ID.set(userId);
    }

    /** The id of the user signed in on this thread, or null. */
    public static Long getUserId() {
        return USER_ID.get();
    }

    public static void flushCredentials() {
        USER_ID.remove();
    }
}
