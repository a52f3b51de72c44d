package unnamed;

/**
 * The definition of an action that takes a parameter and returns no output.
 * 
 * @param <T> the type of the parameter passed into the action
 */
public interface ThrowingConsumer<T> {

    /**
     * Performs the operation on the provided argument.
     *
     * @param t
     *            The argument.
     * @throws Exception
     *             In case something exceptional happened.
     */
    void accept(T t) throws Exception;

}
