/*
 * Links to its previous node, so a chain of these nodes records the encoder's output in sequence.
 */
package unnamed;

/** A value written in a fixed number of bits: a mode latch or shift code, a length or extra bits. */
public final class CommandNode extends Node {
    public final int value;
    public final int bitCount;

    public CommandNode(Node previous, int value, int bitCount) {
        super(previous);
        this.value = value;
        this.bitCount = bitCount;
    }
}
