/*
 * The single ThreadChecker is created lazily when Holder.INSTANCE is first accessed.
 */
package unnamed;

public class ThreadChecker {
    public static final class Holder {
        public static final ThreadChecker INSTANCE = new ThreadChecker();
    }
}
