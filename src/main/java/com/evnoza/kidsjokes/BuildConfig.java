package com.evnoza.kidsjokes;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
