/*
 * Resets the partners' consent flag to false until a consent answer changes it.
 */
package unnamed;

/** Starts the partners' analytics without consent; the consent answer then gives it. */
public class AnalyticsInitializer {
    public static void init() {
        ConsentUpdater.partnersConsent = false;
    }
}
