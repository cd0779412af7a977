package es.lannerio.appvisadorcity;

/**
 * Build values that a Gradle build would generate; the city centre is where the maps open.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "es.lannerio.appvisadorcity";
    public static final double city_latitude = 41.5580;
    public static final double city_longitude = 1.7000;

    private BuildConfig() {
    }
}
