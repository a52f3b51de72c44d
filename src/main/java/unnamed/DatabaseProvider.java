/*
 * Pairs the DatabaseSession contract with a lazily built UdpDatabase singleton.
 */
package unnamed;

/**
 * A database singleton that hands out its open database.
 */
public interface DatabaseProvider extends DatabaseSession {
    /**
     * The UDP results database, opened on first use.
     */
    final class Holder {
        /**
         * Built on first access to Holder, so AppContext.context must be set before then.
         */
        public static final UdpDatabase INSTANCE = new UdpDatabase(AppContext.context);
    }
}
