package co.dorvalin.kb_cars_cab_booker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
