package unnamed;

/**
 * A checked exception that carries only a message and no cause.
 */
public class MessageException2 extends Exception {
    public MessageException2(String message) {
        super(message);
    }
}
