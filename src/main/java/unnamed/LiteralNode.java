/*
 * Stores a position and length into the data and links back to the previous node through Node.
 */
package unnamed;

/** A chunk of count literal bytes of the data, starting at start. */
public final class LiteralNode extends Node {
    public final int start;
    public final int count;

    public LiteralNode(Node previous, int start, int count) {
        super(previous);
        this.start = start;
        this.count = count;
    }
}
