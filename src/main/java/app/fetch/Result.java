package app.fetch;

/**
 * The outcome of one Fetcher fetch, handed to a ResultCallback.
 */
public final class Result<T> {
}
