package ren.rrzp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
