// Stand-in for the maker's security filter: at most a threshold of requests within any span of the
// duration; one more locks the key out for the lock period. Durations are written as a number with the
// unit ms, s, m, h or d ("60s").
package com.adventnet.iam.security;

public class RollingWindowThrottleRule extends ThrottleRule {

    private final long duration;
    private final long lockPeriod;

    public RollingWindowThrottleRule(String duration, int threshold, String lockPeriod) {
        super(threshold);
        this.duration = toMillis(duration);
        this.lockPeriod = toMillis(lockPeriod);
    }

    /** The window in milliseconds. */
    public long getDuration() {
        return duration;
    }

    /** How long a key stays refused after it passed the threshold, in milliseconds. */
    public long getLockPeriod() {
        return lockPeriod;
    }

    private static long toMillis(String time) {
        String text = time.trim().toLowerCase();
        int unit = 0;
        while (unit < text.length() && Character.isDigit(text.charAt(unit))) {
            unit++;
        }
        long value = Long.parseLong(text.substring(0, unit));
        switch (text.substring(unit)) {
            case "ms":
                return value;
            case "s":
                return value * 1000;
            case "m":
                return value * 60_000;
            case "h":
                return value * 3_600_000;
            case "d":
                return value * 86_400_000;
            default:
                throw new IllegalArgumentException("Unknown time unit in " + time);
        }
    }
}
