package com.sdk.libproject;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
