// Stand-in for the maker's security filter: a throttle rule, at most a threshold of requests.
package com.adventnet.iam.security;

public abstract class ThrottleRule {

    private final int threshold;

    protected ThrottleRule(int threshold) {
        this.threshold = threshold;
    }

    public int getThreshold() {
        return threshold;
    }
}
