/*
 * Set using open addressing with linear probing in a power-of-two table. add mixes an element's
 * hash, masks it to a slot and walks forward until it finds an equal element or an empty slot.
 * Filling three quarters of the table doubles it and reinserts every element. removeAt pulls later
 * chain members back into the hole, so probing never stops early at a gap. Elements must be
 * non-null, because their hashCode is called directly.
 */
package unnamed;

import io.reactivex.internal.util.Pow2;

public final class OpenHashSet<T> {
    public int size;
    public final float loadFactor = 0.75f;

    /**
     * Use a power of two for the number of entries, to allow wrapping with a bitwise AND on the hash code.
     * Resize when {@code size >= threshold}.
     */
    public int mask, threshold;

    public T[] table;

    @SuppressWarnings("unchecked")
    public OpenHashSet() {
        int capacity = Pow2.roundToPowerOfTwo(16);
        mask = capacity - 1;
        threshold = (int)(capacity * this.loadFactor);
        table = (T[]) new Object[capacity];
    }

    // Multiplies by the golden-ratio constant and folds the high bits into the low bits.
    public static int hashMix(int x) {
        int hash = x * 0x9E3779B9;
        hash ^= hash >>> 16;
        return hash;
    }

    @SuppressWarnings("unchecked")
    public boolean add(T item) {
        T[] table = this.table;
        int mask = this.mask;
        int hashCode = hashMix(item.hashCode());
        int index = hashCode & mask;
        T existing = table[index];
        if (existing != null) {
            if (existing.equals(item)) return false;
            for (; ; ) {
                // This parses as (index + 1) & mask, so probing wraps from the last slot to 0.
                // With mask 15, for example, slot 15 is followed by slot 0.
                index = index + 1 & mask;
                existing = table[index];
                if (existing == null) {
                    break;
                }
                if (existing.equals(item)) {
                    return false;
                }
            }
        }

        table[index] = item;
        size++;
        // Growth happens after the insert. With the initial 16 slots, the 12th element doubles the
        // table to 32 slots, with mask 31 and threshold 24.
        if (size >= threshold) {
            T[] oldTable = this.table;
            int capacity = oldTable.length;
            int newCapacity = capacity << 1;
            int newMask = newCapacity - 1;
            T[] newTable = (T[]) new Object[newCapacity];
            int remaining = size;

            while (remaining-- > 0) {
                // Scans the old table from the top slot down, skipping empty slots. Exactly size
                // elements exist, so the scan never runs past slot 0.
                do {
                    capacity--;
                } while (oldTable[capacity] == null);
                hashCode = hashMix(oldTable[capacity].hashCode());
                index = hashCode & newMask;
                if (newTable[index] != null) {
                    do {
                        index = index + 1 & newMask;
                    } while (newTable[index] != null);
                }

                newTable[index] = oldTable[capacity];
            }

            this.mask = newMask;
            threshold = (int)(newCapacity * this.loadFactor);
            this.table = newTable;
            return true;
        }
        return true;
    }

    // Clears the slot at index and shifts following entries of the probe chain back into it.
    public boolean removeAt(int index, T[] table, int mask) {
        this.size--;

        while (true) {
            int next = index + 1;
            while (true) {
                next &= mask;
                T existing = table[next];
                if (existing == null) {
                    table[index] = null;
                    return true;
                }

                int slot = hashMix(existing.hashCode()) & mask;
                // The entry at next may move into the hole only when its home slot lies outside
                // the cyclic range (index, next]. For example, with the hole at 3 and an entry at
                // 5, a home slot of 2 moves it, while a home slot of 4 leaves it in place.
                if (index <= next ? index >= slot || slot > next : index >= slot && slot > next) {
                    table[index] = existing;
                    index = next;
                    break;
                }

                next++;
            }
        }
    }
}
