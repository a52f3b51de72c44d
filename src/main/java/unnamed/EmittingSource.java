package unnamed;

/**
 * A source that pushes its values into a ValueEmitter. subscribe may throw checked exceptions.
 */
public interface EmittingSource<T> {
	public void subscribe(ValueEmitter<T> emitter) throws Exception;
}
