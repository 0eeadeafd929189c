package com.example.sethome.compat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Minecraft version such as {@code 1.21.4}, parsed from the server's version
 * string. Text that holds no version gives an unknown version that keeps the
 * raw text.
 */
public record ServerVersion(int major, int minor, int patch, String raw) {

    /** The version of a server whose version could not be read. */
    public static final ServerVersion UNKNOWN = new ServerVersion(-1, -1, -1, "unknown");

    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

    /** Parses the first {@code major.minor[.patch]} in {@code text}, e.g. {@code 1.21.4-R0.1-SNAPSHOT}. */
    public static ServerVersion parse(String text) {
        if (text == null) {
            return UNKNOWN;
        }
        Matcher m = VERSION.matcher(text);
        if (!m.find()) {
            return new ServerVersion(-1, -1, -1, text);
        }
        int patch = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        return new ServerVersion(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), patch, text);
    }

    public static ServerVersion of(int major, int minor, int patch) {
        return new ServerVersion(major, minor, patch, major + "." + minor + "." + patch);
    }

    public boolean isKnown() {
        return major >= 0;
    }

    /** Whether this version is known and at least {@code major.minor.patch}. */
    public boolean isAtLeast(int major, int minor, int patch) {
        if (!isKnown()) {
            return false;
        }
        if (this.major != major) {
            return this.major > major;
        }
        if (this.minor != minor) {
            return this.minor > minor;
        }
        return this.patch >= patch;
    }

    @Override
    public String toString() {
        return isKnown() ? major + "." + minor + "." + patch : "unknown";
    }
}
