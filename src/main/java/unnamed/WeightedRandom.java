/*
 * Picks an index at random in proportion to its weight, and treats negative weights as zero.
 */
package unnamed;

import java.util.Random;

public class WeightedRandom {
    /**
     * An index picked with probability weight / total; -1 when no weight is positive.
     */
    public static int pickIndex(int[] weights) {
        int total = 0;
        for (int weight : weights) {
            total += Math.max(weight, 0);
        }
        if (total <= 0) {
            return -1;
        }
        // Example: weights {2, 0, 3} give a total of 5, and a pick of 3 goes to 1, stays 1, then
        // drops to -2, so index 2 is returned; an index with weight zero never takes pick below
        // zero, so it is never chosen.
        int pick = new Random().nextInt(total);
        for (int i = 0; i < weights.length; i++) {
            pick -= Math.max(weights[i], 0);
            if (pick < 0) {
                return i;
            }
        }
        return -1;
    }
}
