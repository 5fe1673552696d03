// Stand-in for Baidu's push SDK (com.baidu.techain, not served by any registry): only the members this app calls.
package com.baidu.techain.ac;

/**
 * Result callback of {@link TH#tinvoke}: onEnd gets the call's results, onError its error code.
 * Callers override both and may call super, which does nothing.
 */
public abstract class Callback {

    public Object onEnd(Object... params) {
        return null;
    }

    public Object onError(Object... params) {
        return null;
    }
}
