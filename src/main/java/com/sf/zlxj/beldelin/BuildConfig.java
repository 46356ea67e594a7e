package com.sf.zlxj.beldelin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
