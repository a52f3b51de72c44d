/*
 * Holds static lookup tables for the encoder: type names indexed by type, latch codes packed with
 * their bit lengths, and one-character shift codes. A TRANSITIONS entry such as (10 << 16) + (29
 * << 5) + 30 splits into entry >> 16, a 10-bit length, and entry & 0xFFFF, two five-bit codes
 * written 29 then 30. A zero entry writes nothing.
 */
package unnamed;

import java.util.Arrays;

/**
 * The encoder's tables for its five types (0 upper, 1 lower, 2 digit, 3 mixed, 4 punctuation).
 */
public final class Compressor {
    public static final String[] TYPE_NAMES = {"UPPER", "LOWER", "DIGIT", "MIXED", "PUNCT"};

    /** Latch from one type to another: bit length in the high 16 bits, the code in the low ones. */
    public static final int[][] TRANSITIONS = {
            {0, (5 << 16) + 28, (5 << 16) + 30, (5 << 16) + 29, (10 << 16) + (29 << 5) + 30},
            {(9 << 16) + (30 << 4) + 14, 0, (5 << 16) + 30, (5 << 16) + 29, (10 << 16) + (29 << 5) + 30},
            {(4 << 16) + 14, (9 << 16) + (14 << 5) + 28, 0, (9 << 16) + (14 << 5) + 29,
                    (14 << 16) + (14 << 10) + (29 << 5) + 30},
            {(5 << 16) + 29, (5 << 16) + 28, (10 << 16) + (29 << 5) + 30, 0, (5 << 16) + 30},
            {(5 << 16) + 31, (10 << 16) + (31 << 5) + 28, (10 << 16) + (31 << 5) + 30, (10 << 16) + (31 << 5) + 29, 0},
    };

    /** One-character shift codes from a type to another; -1 where none exists. */
    public static final int[][] DISTANCE_CODES = new int[6][6];

    static {
        // The table is 6 by 6 although only five types exist; every pair starts at -1, and row and
        // column 5 stay that way here.
        for (int[] table : DISTANCE_CODES) {
            Arrays.fill(table, -1);
        }
        DISTANCE_CODES[0][4] = 0;
        DISTANCE_CODES[1][4] = 0;
        DISTANCE_CODES[1][0] = 28;
        DISTANCE_CODES[3][4] = 0;
        DISTANCE_CODES[2][4] = 0;
        DISTANCE_CODES[2][0] = 15;
    }
}
