// Stand-in for the Facebook SDK's FacebookCallback (com.facebook.FacebookCallback, here under the name the app's
// package gives it): the outcome of a login.
package unnamed;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(ErrorReportException exception);
}
