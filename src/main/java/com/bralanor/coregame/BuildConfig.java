package com.bralanor.coregame;

/** The build's settings for the poker_primary flavor, the flavor FlavorManager names. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pokercircle.android";
    public static final boolean IS_LOGS_ENABLED = true;
    public static final boolean IS_MEC_ONLY_APP = false;
    public static final boolean IS_UNITY_SO_BUNDLED = false;
    public static final boolean UNITY_DYNAMIC_ASSET_BUILD = false;
    public static final boolean DYNAMIC_RC_PS_BUILD = false;
    public static final boolean DYNAMIC_RN_PS_BUILD = false;
    public static final boolean DYNAMIC_RN_ASSET_DELIVERY_PS_BUILD = false;
}
