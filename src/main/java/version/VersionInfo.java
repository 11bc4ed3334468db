/*
 * Holds a fixed map of major, minor, patch and prerelease version entries, with prerelease mapped
 * to null.
 */
package version;

import java.util.HashMap;

import com.facebook.react.common.MapBuilder;

public final class VersionInfo {
    public static final HashMap VERSION_MAP = MapBuilder.of("major", 0, "minor", 71, "patch", 13, "prerelease", null);
}
