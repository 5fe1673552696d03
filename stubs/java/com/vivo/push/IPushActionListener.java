// Stand-in for the vivo push SDK (not served by any registry): only the members this app calls.
package com.vivo.push;

public interface IPushActionListener {

    /** state is 0 on success, otherwise an error code. */
    void onStateChanged(int state);
}
