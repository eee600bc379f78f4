package com.hotel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
