/*
 * A mutable holder of a test's name; the constructor stores it without checks.
 */
package unnamed;

/**
 * A test's config, named as in the config's tests.
 */
public class TestConfig {
    public String name;

    public TestConfig(String name) {
        this.name = name;
    }
}
