/*
 * Both values are read from the system properties once, when the class is first loaded; setting a
 * property later does not change them.
 */
package config;

/**
 * Settings the app shares with the booking web service. Both come from system properties, so a run
 * can point the app at a server of its own; the defaults are this machine's booking service.
 */
public final class Constants {

    /** The address the SOAP requests are posted to. */
    public static final String SERVICE_URL =
            System.getProperty("shrinathbus.service.url", "http://127.0.0.1:8085/Service.asmx");

    /** The key that the MD5 signature of a cancellation is computed with; the service checks it with the same key. */
    public static final String MD5_KEY = System.getProperty("shrinathbus.md5.key", "ShrinathBusCancel");

    /**
     * Private so the class has no instances; only its static values are used.
     */
    private Constants() {
    }
}
