// Stand-in for the CFCA HKE SDK (not served by any registry): only the members this app calls.
package cn.com.cfca.sdk.hke;

/** Result of an asynchronous HKE call; delivered on the main looper. */
public interface Callback<T> {
    void onResult(T result);

    void onError(HKEException e);
}
