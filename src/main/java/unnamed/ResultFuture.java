/*
 * Interface whose callback receives either an exception or a value.
 */
package unnamed;

/**
 * A result that comes later: callbacks hear it once it is there.
 */
public interface ResultFuture<T> {
    void setCallback(Callback<T> callback);

    interface Callback<T> {
        void onResult(Exception e, T value);
    }
}
