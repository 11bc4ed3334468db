package com.bralanor.pgeventbus;

import ix.e_2;

public final class BuildConfig {
    public static transient boolean[] $jacocoData;
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    @Deprecated
    public static final String APPLICATION_ID = "com.bralanor.pgeventbus";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    public static final String LIBRARY_PACKAGE_NAME = "com.bralanor.pgeventbus";

    static {
        boolean[] probes = $jacocoInit();
        probes[1] = true;
    }

    public BuildConfig() {
        boolean[] probes = $jacocoInit();
        probes[0] = true;
    }

    // Lazily obtains the coverage probe array for this class.
    public static boolean[] $jacocoInit() {
        boolean[] probes;
        boolean[] existing = $jacocoData;
        if (existing != null) {
            return existing;
        }
        probes = e_2.a(2, "com/games24x7/pgeventbus/BuildConfig", 7434300431501180115L);
        $jacocoData = probes;
        return probes;
    }
}
