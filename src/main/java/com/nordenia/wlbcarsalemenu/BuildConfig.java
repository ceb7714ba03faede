package com.nordenia.wlbcarsalemenu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
