/*
 * A RoutineInstruction that also carries the TestConfig to use. It sets the inherited type field
 * after the base constructor has run.
 */
package unnamed;

/**
 * An instruction for a test that runs with a test config.
 */
public class TestInstruction extends RoutineInstruction {
    public final TestConfig testConfig;

    public TestInstruction(Measurement measurement, boolean save, TestConfig testConfig, String type) {
        super(measurement, save);
        this.testConfig = testConfig;
        this.type = type;
    }
}
