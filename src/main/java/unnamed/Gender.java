/*
 * Enumerates three gender values; UNKNOWN is declared first, at ordinal 0.
 */
package unnamed;

public enum Gender {
    UNKNOWN,
    MALE,
    FEMALE
}
