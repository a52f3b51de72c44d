/*
 * Lists two social apps whose toString returns the lowercase name given to the constant, not the
 * constant's own name.
 */
package unnamed;

/**
 * Supported social apps.
 */
@Deprecated
public enum SocialApp {
    FACEBOOK("facebook"),
    MESSENGER("messenger");

    public final String name;

    SocialApp(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
