package com.velrebex.et_flagfree;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
