package gr.zallavia.apptakes;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
