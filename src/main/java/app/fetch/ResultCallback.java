/*
 * Callback that receives one Result value through onResult.
 */
package app.fetch;

public interface ResultCallback<T> {
    void onResult(Result<T> result);
}
