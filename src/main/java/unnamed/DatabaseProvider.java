package unnamed;

/**
 * A database singleton that hands out its open database.
 */
public interface DatabaseProvider extends DatabaseSession {
}
