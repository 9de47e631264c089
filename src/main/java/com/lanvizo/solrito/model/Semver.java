/*
 * Splits the string on dots and keeps only the leading digits of each of the first three parts.
 */
package com.lanvizo.solrito.model;

/**
 * A "major.minor.patch" version; missing or non-numeric parts count as 0.
 */
public class Semver {
    public final int MAJOR;
    public final int MINOR;
    public final int PATCH;

    public Semver(String version) {
        String[] parts = version == null ? new String[0] : version.trim().split("\\.");
        MAJOR = part(parts, 0);
        MINOR = part(parts, 1);
        PATCH = part(parts, 2);
    }

    private static int part(String[] parts, int index) {
        if (index >= parts.length) return 0;
        try {
            // The regex drops everything from the first non-digit, so "3-beta" gives 3, while
            // "rc1" becomes empty, which parseInt rejects and the catch turns into 0. For example,
            // "2.10" gives 2, 10, 0.
            return Integer.parseInt(parts[index].replaceAll("[^0-9].*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
