package info.britenix.hzmtr;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
