/*
 * Declares no members, so it keeps whatever VersionPolicy itself supplies.
 */
package unnamed;

public class LegacyVersionPolicy implements VersionPolicy {
}
