package unnamed;

/**
 * Where a fetch reports: a resolved URL goes to the owner, a failure to onFailure.
 */
public abstract class FetchCallback {
    public final FetchManager owner;
    public final Object valueA;
    public final Object valueB;

    public FetchCallback(FetchManager owner, Object valueA, Object valueB) {
        this.owner = owner;
        this.valueA = valueA;
        this.valueB = valueB;
    }

    public abstract void onFailure();
}
