package unnamed;

/**
 * A request as the server dispatches it.
 */
public interface Request {
}
