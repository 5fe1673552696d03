// Stand-in for the Ulan Bluetooth/OTG USB key SDK (a hardware key, not served by any registry): only the members this app calls.
package com.lorvatix.mobile.ulantoolkit;

import com.lorvatix.mobile.ulantoolkit.common.CodeException;

/** Result of an asynchronous key operation; delivered on the main looper. */
public interface UlanCallback<T> {
    void onResult(T result);

    void onError(CodeException e);
}
