/*
 * A single static field, shared by every reader and writer in the process.
 */
package unnamed;

/**
 * The app's target SDK, -1 until read from the application info.
 */
public class TargetSdk {
    public static int version = -1;
}
