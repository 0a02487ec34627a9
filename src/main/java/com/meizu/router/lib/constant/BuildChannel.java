/*
 * Build channels, each pairing a text label with an ordering level, from 0 for alpha up to 2 for
 * release.
 */
package com.meizu.router.lib.constant;

public enum  BuildChannel {
    ALPHA("alpha", 0),
    BETA("beta", 1),
    RELEASE("release", 2);

    public final String label;
    public final int level;

    BuildChannel(String label, int level) {
        this.label = label;
        this.level = level;
    }

    /**
     * Matches labels without regard to case; an unknown or null label falls back to ALPHA instead
     * of failing.
     */
    public static BuildChannel fromLabel(String label) {
        for (BuildChannel value : BuildChannel.values()) {
            if (value.label.equalsIgnoreCase(label)) {
                return value;
            }
        }
        return BuildChannel.ALPHA;
    }
}
