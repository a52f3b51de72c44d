/*
 * A registration pair for FinishListener objects, whose handling of order and duplicates is up to
 * each implementer.
 */
package unnamed;

/**
 * Takes and drops the listeners told when a measurement finishes.
 */
public interface FinishListenable {

    void addFinishListener(FinishListener listener);

    void removeFinishListener(FinishListener listener);

}
