/*
 * START is a single shared CommandNode whose previous link is null.
 */
package unnamed;

/** One step of an encoding's chain of nodes, linked back to the step before it. */
public abstract class Node {
    public static final Node START = new CommandNode(null, 0, 0);

    public final Node previous;

    public Node(Node previous) {
        this.previous = previous;
    }
}
