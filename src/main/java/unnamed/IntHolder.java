/*
 * Mutable, serializable box for one int whose text form is just the number; for example, 7 prints
 * "7".
 */
package unnamed;

import java.io.Serializable;

public final class IntHolder implements Serializable {

    public int value;

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
