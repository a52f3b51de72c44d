/*
 * Implements VersionPolicy and adds no members, so it takes the interface's behaviour as it is.
 */
package unnamed;

public class ModernVersionPolicy implements VersionPolicy {
}
