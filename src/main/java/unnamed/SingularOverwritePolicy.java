/*
 * Declares just two constants, with no fields, constructors or methods.
 */
package unnamed;

public enum SingularOverwritePolicy {
    ALLOW_SINGULAR_OVERWRITES,

    FORBID_SINGULAR_OVERWRITES
}
