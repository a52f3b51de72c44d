/*
 * A TestConfig built from the string "default" alone.
 */
package unnamed;

public class DefaultTestConfig extends TestConfig {
    public DefaultTestConfig() {
        super("default");
    }
}
