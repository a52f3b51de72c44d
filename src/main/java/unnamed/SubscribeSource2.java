package unnamed;

/**
 * A source that pushes its values into a ValueSource. subscribe may throw checked exceptions.
 */
public interface SubscribeSource2<T> {
	public void subscribe(ValueSource<T> source) throws Exception;
}
