package com.welritro.cyuniform;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
