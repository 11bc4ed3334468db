package com.bralanor.pgeventbus;

import org.jacoco.agent.rt.internal_aeaf9ab.Offline;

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
        probes = Offline.getProbes(7434300431501180115L, "com/games24x7/pgeventbus/BuildConfig", 2);
        $jacocoData = probes;
        return probes;
    }
}
