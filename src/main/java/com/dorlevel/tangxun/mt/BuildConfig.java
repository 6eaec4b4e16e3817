package com.dorlevel.tangxun.mt;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
