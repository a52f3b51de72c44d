/*
 * Describes a stored column by its name, version and Java value type.
 */
package unnamed;

/**
 * A stored column: its name, the client version that added it and its value type.
 */
public interface SensorType {
    int getVersion();

    String getName();

    Class<?> getType();
}
