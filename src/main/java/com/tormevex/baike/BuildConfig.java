package com.tormevex.baike;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
