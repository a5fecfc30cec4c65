package com.velbetia;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
