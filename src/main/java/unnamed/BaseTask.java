/*
 * Abstract base for requests whose close step does nothing.
 */
package unnamed;

public abstract class BaseTask extends BaseRequest {
  public BaseTask(RequestBuilder.Builder builder) {
    super(builder);
  }

  @Override
  public void onClose() throws ServiceException {
  }
}
