package jp.co.misarel.avatardrive;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
