package com.bradatro.htzhcw;

import com.blankj.utilcode.util.Utils;
import com.bradatro.htzhcw.bdpush.MyReceiver;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.utils.AutoPreference;

import java.lang.reflect.Field;

/** The application of every test (robolectric.properties): each test starts as a new install in a new process. */
public class TestAPP extends APP {
    @Override
    public void onCreate() {
        MyReceiver.sShowedInitSuccess = false; // Baidu push has not registered in this process yet
        Utils.init(this); // utilcode would keep the first test's application
        // each UserInfo property keeps the preferences it first opened, those of an earlier test
        if (context != null) {
            for (Field f : UserInfo.class.getDeclaredFields()) {
                if (f.getType() != AutoPreference.class) continue;
                try {
                    f.setAccessible(true);
                    ((AutoPreference<?>) f.get(UserInfo.getInstance())).getSp().edit().clear().commit();
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        super.onCreate();
    }
}
