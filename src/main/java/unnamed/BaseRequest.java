package unnamed;

/**
 * A request made from a builder, with a close step.
 */
public abstract class BaseRequest {
    public final RequestBuilder.Builder builder;

    public BaseRequest(RequestBuilder.Builder builder) {
        this.builder = builder;
    }

    public abstract void onClose() throws ServiceException;
}
