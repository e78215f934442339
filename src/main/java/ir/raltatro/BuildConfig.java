package ir.raltatro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
