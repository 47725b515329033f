package com.lorriria.ns.validating.stamp.serialization;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CoreComplianceVersion {

    /**
     * Only plain major.minor is accepted, such as "3.1"; "3", "3.1.0" or text with spaces fall
     * back to the default.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)");
    /**
     * Shared array returned by parse; callers must not modify it.
     */
    final static int[] DEFAULT_VERSION = new int[]{2,14};

    private final int[] version;

    CoreComplianceVersion(int[] version) {
        this.version = version;
    }

    static int[] parse(String version) {
        // A missing version is treated as the default instead of failing.
        if (version == null) {
            return DEFAULT_VERSION;
        }

        Matcher matcher = VERSION_PATTERN.matcher(version);

        if (matcher.matches()) {
            int major = Integer.parseInt(matcher.group(1));
            int minor = Integer.parseInt(matcher.group(2));
            return new int[]{major, minor};
        } else {
            return DEFAULT_VERSION;
        }
    }

    /**
     * Check whether the given version is at least this version.
     *
     * @param atLeast The parsed version to compare
     * @return true if the given version is at least this version, false otherwise
     */
    public final boolean isAtLeast(int[] atLeast) {
        // Compares major first, then minor; for a minimum of 2.14, 3.0 and 2.14 pass while 2.13
        // fails.
        return atLeast[0] > version[0] ||
                atLeast[0] == version[0] && atLeast[1] >= version[1];
    }

}
