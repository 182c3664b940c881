/*
 * Reports an outcome: onSuccess carries the result of type T, onError the exception.
 */
package util;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
