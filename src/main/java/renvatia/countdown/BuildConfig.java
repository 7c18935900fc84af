package renvatia.countdown;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
