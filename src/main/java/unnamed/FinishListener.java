/*
 * Abstract, so subclasses such as FinishCallback supply only onComplete.
 */
package unnamed;

/**
 * Told when a measurement completes.
 */
public abstract class FinishListener {
    public abstract void onComplete();
}
