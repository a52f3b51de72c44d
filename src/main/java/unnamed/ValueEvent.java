package unnamed;

/**
 * Carried by one of Session's notify* methods.
 */
public class ValueEvent {
}
