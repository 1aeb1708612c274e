package com.belneria.spad.spadmobile;

/**
 * A compile-time constant that does not follow BuildConfig.DEBUG, which is false in this build.
 */
public class DebugConfig {
    //Set to True to show verbose
    public static final boolean DEBUG_LOG = true;
}
