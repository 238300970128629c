/*
 * Wraps one SharedPreferences store with typed get and put calls. The store is chosen once, at
 * construction: either the default store or a private named one. Writes use apply(), so they
 * return before the data reaches disk. getDefault keeps one shared instance built on the default
 * store.
 */
package com.galrarel.tech.common

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils

class SharedPreferencesUtils {
    /**
     * Null only until init runs; both constructors call init, so the !! in the accessors holds
     * after construction.
     */
    private var prefs: SharedPreferences? = null

    constructor(context: Context) {
        init(context, null)
    }

    constructor(context: Context, name: String) {
        init(context, name)
    }

    private fun init(context: Context, name: String?) {
        // A null name and an empty name both pick the default store.
        prefs = if (TextUtils.isEmpty(name)) {
            PreferenceManager.getDefaultSharedPreferences(context)
        } else {
            context.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return prefs!!.getInt(key, defaultValue)
    }

    fun putInt(key: String, value: Int) {
        val editor = prefs!!.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    /**
     * Returns String? because the platform getString is declared nullable.
     */
    fun getString(key: String, defaultValue: String): String? {
        return prefs!!.getString(key, defaultValue)
    }

    fun putString(key: String, value: String) {
        val editor = prefs!!.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return prefs!!.getLong(key, defaultValue)
    }

    fun putLong(key: String, value: Long) {
        val editor = prefs!!.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs!!.getBoolean(key, defaultValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        val editor = prefs!!.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        return prefs!!.getFloat(key, defaultValue)
    }

    fun putFloat(key: String, value: Float) {
        val editor = prefs!!.edit()
        editor.putFloat(key, value)
        editor.apply()
    }

    companion object {
        var instance: SharedPreferencesUtils? = null

        /**
         * Double-checked lazy creation: the first call builds the instance from its context, and
         * later calls return that instance whatever context they pass.
         */
        fun getDefault(context: Context): SharedPreferencesUtils {
            if (instance == null) {
                synchronized(SharedPreferencesUtils::class) {
                    if (instance == null) {
                        instance = SharedPreferencesUtils(context)
                    }
                }
            }
            return instance!!
        }
    }
}
