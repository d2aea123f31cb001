package com.lorrera.cutthesheep;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
