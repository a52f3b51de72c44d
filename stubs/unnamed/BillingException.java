// Stand-in for the in-app billing helper library (IabException): a failed billing call with its result.
package unnamed;

public class BillingException extends Exception {
    public final BillingResult billingResult;

    public BillingException(int response, String message) {
        super(message);
        this.billingResult = new BillingResult(response, message);
    }
}
