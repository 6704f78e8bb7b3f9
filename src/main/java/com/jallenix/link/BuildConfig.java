package com.jallenix.link;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
