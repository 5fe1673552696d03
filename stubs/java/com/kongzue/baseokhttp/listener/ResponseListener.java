// Stand-in for the BaseOkHttp library (not served by any registry): only the members this app calls.
package com.kongzue.baseokhttp.listener;

/**
 * Receives the result of a request on the main thread: the response body and a null error on
 * success, or a null body and the error on failure.
 */
public interface ResponseListener {
    void onResponse(String main, Exception error);
}
