/*
 * A generic property delegate that keeps one value under a fixed key in the shared "user"
 * preferences file; reads and writes choose the matching typed getter or putter from the runtime
 * type of the default or the new value.
 */
package com.bradatro.htzhcw.utils

import android.content.Context
import android.content.SharedPreferences
import com.bradatro.htzhcw.APP
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AutoPreference<T>(val name: String, val default: T) : ReadWriteProperty<Any?, T> {
    /**
     * One shared "user" preferences file backs every property; it is looked up on each read or
     * write (Android caches it), so it always belongs to the current APP.context.
     */
    val sp: SharedPreferences get() = APP.context!!.getSharedPreferences("user", Context.MODE_PRIVATE)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return get(name, default)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        set(name, value)
    }

    @Suppress("UNCHECKED_CAST")
    private fun get(name: String, def: T): T = with(sp) {
        // The default's type picks the getter, so a delegate with default 0 reads an Int and one
        // with 0L reads a Long; the string template always gives a non-null String, and any other
        // type yields Unit.
        return when (def) {
            is Int -> getInt(name, def) as T
            is Float -> getFloat(name, def) as T
            is Long -> getLong(name, def) as T
            is Boolean -> getBoolean(name, def) as T
            is String -> "${getString(name, def)}" as T
            else -> Unit as T
        }
    }

    private fun set(name: String, v: T) = with(sp.edit()) {
        // A value of any other type matches no branch, so nothing is put, though apply still runs.
        when (v) {
            is Int -> putInt(name, v)
            is Float -> putFloat(name, v)
            is Long -> putLong(name, v)
            is Boolean -> putBoolean(name, v)
            is String -> putString(name, v)
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        apply()
    }
}
