// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.api.parsing;

/**
 * Holds a parsed value, or the error message, or the exception of a failed parse.
 */
public class ParseAttempt<T> {
    private final T value;
    private final String error;
    private final Exception exception;

    private ParseAttempt(T value, String error, Exception exception) {
        this.value = value;
        this.error = error;
        this.exception = exception;
    }

    public static <T> ParseAttempt<T> success(T value) {
        return new ParseAttempt<>(value, null, null);
    }

    public static <T> ParseAttempt<T> error(String error) {
        return new ParseAttempt<>(null, error, null);
    }

    public static <T> ParseAttempt<T> exception(Exception exception) {
        return new ParseAttempt<>(null, null, exception);
    }

    public boolean wasError() {
        return this.error != null;
    }

    public String getError() {
        return this.error;
    }

    public boolean wasExceptional() {
        return this.exception != null;
    }

    public Exception getException() {
        return this.exception;
    }

    public T get() {
        return this.value;
    }
}
