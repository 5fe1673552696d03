/*
 * Replaces the application class in tests and resets process-wide state before APP.onCreate runs,
 * so each test begins as a fresh start.
 */
package com.bradatro.htzhcw;

import com.blankj.utilcode.util.Utils;
import com.bradatro.htzhcw.bdpush.MyReceiver;

/** The application of every test (robolectric.properties): each test starts as a new install in a new process. */
public class TestAPP extends APP {
    @Override
    public void onCreate() {
        MyReceiver.sShowedInitSuccess = false; // Baidu push has not registered in this process yet
        Utils.init(this); // utilcode would keep the first test's application
        super.onCreate();
    }
}
