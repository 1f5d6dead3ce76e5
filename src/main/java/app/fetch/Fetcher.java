/*
 * Asks for a value of the given type, reporting to the callback through the given Executor.
 */
package app.fetch;

import java.util.concurrent.Executor;

public interface Fetcher {
	<T> void fetch(Class<T> type, Executor executor, ResultCallback<? super T> callback);
}
