/*
 * Holds user and session values as String properties, each delegated to an AutoPreference built
 * from a fixed key string and an empty-string default, so every read and write passes through that
 * delegate instead of a plain field. Callers share one object through getInstance(), and clear()
 * empties the "user" SharedPreferences file.
 */
package com.bradatro.htzhcw.bean

import android.content.Context
import com.bradatro.htzhcw.APP
import com.bradatro.htzhcw.utils.AutoPreference

class UserInfo {
    companion object {
        /**
         * Created eagerly when the companion object loads, so every caller of getInstance()
         * receives this same object and sees the same delegate state.
         */
        private val instance: UserInfo = UserInfo()

        /**
         * Lets Java and Kotlin callers use UserInfo.getInstance() directly.
         */
        @JvmStatic
        fun getInstance(): UserInfo = instance
    }

    /**
     * Key strings sometimes differ from property names, such as firstopen using "first", so search
     * stored data by the key rather than the property name.
     */
    var token: String by AutoPreference("token", "")
    var userName: String by AutoPreference("username", "")
    var userId: String by AutoPreference("userid", "")
    var pwd: String by AutoPreference("pwd", "")
    var schoolid: String by AutoPreference("schoolid", "")
    var schoolName: String by AutoPreference("schoolname", "")
    var rybh: String by AutoPreference("rybh", "")
    var bmbh: String by AutoPreference("bmbh", "")
    var bmmc: String by AutoPreference("bmmc", "")
    var gz: String by AutoPreference("gz", "")
    var phone: String by AutoPreference("phone", "")
    var email: String by AutoPreference("email", "")
    var tax: String by AutoPreference("tax", "")
    var yhlx: String by AutoPreference("yhlx", "")
    var loginUrl: String by AutoPreference("loginurl", "")
    var pushId: String by AutoPreference("pushid", "")
    var yhk: String by AutoPreference("yhk", "")
    var ccp: String by AutoPreference("ccp", "")
    var ischangepwd: String by AutoPreference("ischangepwd", "")
    var yztUrl: String by AutoPreference("yzturl", "")
    var xsy: String by AutoPreference("xsy", "")
    var by1: String by AutoPreference("by1", "")
    var mkdz: String by AutoPreference("mkdz", "")
    var firstopen: String by AutoPreference("first", "")
    var msgId: String by AutoPreference("msgid", "")
    var testToken: String by AutoPreference("testtoken", "")
    var enoughinfo: String by AutoPreference("enoughinfo", "")
    var regId: String by AutoPreference("regid", "")
    var isbackhome: String by AutoPreference("isbackhome", "")
    var mkmz: String by AutoPreference("mkmz", "")
    var mkdzall: String by AutoPreference("mkdzall", "")
    var schoollist: String by AutoPreference("schoollist", "")
    var wxminiProgramType: String by AutoPreference("wxminiProgramType", "")
    var wxpath: String by AutoPreference("wxpath", "")
    var wxuserName: String by AutoPreference("wxuserName", "")
    var sendsms: String by AutoPreference("sendsms", "")

    /**
     * Returns the name of a new AutoPreference built from key and value, with value passed as its
     * default; no property of this class is touched.
     */
    fun setUserData(key: String,value: String): String{
        var pre:AutoPreference<String> = AutoPreference(key,value)
        return pre.name
    }

    /**
     * Removes every key in the "user" file; apply() commits the change in the background, and a
     * null APP.context throws NullPointerException through the !! operator.
     */
    fun clear() {
        APP.context!!.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().apply()
    }

}
