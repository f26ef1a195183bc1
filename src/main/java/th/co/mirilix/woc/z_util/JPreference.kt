/*
 * Wraps one private SharedPreferences file chosen by name, with a single editor created at
 * construction and reused for every write. Each put commits synchronously, so the value is stored
 * when the call returns. Getters return the supplied default when the key is absent.
 */
package th.co.mirilix.woc.z_util

import android.content.Context
import android.content.SharedPreferences

class JPreference(internal var context: Context, PREF_NAME: String) {
    internal var sp: SharedPreferences
    internal var editor: SharedPreferences.Editor

    init {
        sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        editor = sp.edit()
    }

    fun removePreference() {
        // Removes every key in this preference file only, not in other files.
        editor.clear().commit()
    }

    fun putBoolean(keyword: String, value: Boolean?) {
        // A null value throws here before anything is stored.
        editor.putBoolean(keyword, value!!)
        commit()
    }

    fun putString(keyword: String, value: String) {
        editor.putString(keyword, value)
        commit()
    }

    fun putInt(keyword: String, value: Int) {
        editor.putInt(keyword, value)
        commit()
    }

    fun putFloat(keyword: String, value: Float) {
        editor.putFloat(keyword, value)
        commit()
    }

    fun putStringArray(keyword: String, value: Set<String>) {
        editor.putStringSet(keyword, value)
        commit()
    }

    fun commit() {
        editor.commit()
    }

    fun getBoolean(keyword: String): Boolean {
        // An absent key reads as false; there is no caller-supplied default.
        return sp.getBoolean(keyword, false)
    }

    fun getString(keyword: String, defValue: String): String? {
        return sp.getString(keyword, defValue)
    }

    fun getInt(keyword: String, defValue: Int): Int {
        return sp.getInt(keyword, defValue)
    }

    fun getFloat(keyword: String, defValue: Float?): Float? {
        // defValue must be non-null even when the key exists, or this throws.
        return sp.getFloat(keyword, defValue!!)
    }

    fun getStringSet(keyword: String, defValue: Set<String>): Set<String>? {
        return sp.getStringSet(keyword, defValue)
    }
}
