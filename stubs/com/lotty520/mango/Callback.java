/*
 * Stand-in for the Mango HTTP client's callback (Mango is not served).
 */
package com.lotty520.mango;

public interface Callback<T> {
    void onSuccess(T result);

    void onError(Throwable throwable, String message);
}
