/*
 * A single-method callback that receives a test's result, typed only as Object.
 */
package unnamed;

public interface TestListener {
    void onResult(Object result);
}
