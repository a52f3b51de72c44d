package unnamed;

/**
 * Base for operators that wrap a single upstream source, fixed at construction.
 */
public abstract class AbstractStreamOperator extends RxStream {
    public final FlowableSource source;

    public AbstractStreamOperator(FlowableSource flowableSource) {
        this.source = flowableSource;
    }
}
