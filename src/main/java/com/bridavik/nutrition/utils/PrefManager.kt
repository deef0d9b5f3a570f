/*
 * Holds one SharedPreferences instance for the whole process. init must run before any getter or
 * setter, because reading the uninitialised lateinit prefs throws
 * UninitializedPropertyAccessException. Keys that were never stored read as "" or false.
 */
package com.bridavik.nutrition.utils

import android.content.Context
import android.content.SharedPreferences

/** The app's settings, in one SharedPreferences file. The Application calls init at start. */
object PrefManager {
    private const val FILE = "nutrition_prefs"
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    }

    /** The stored text, or "" when none is stored. */
    fun getString(key: String): String = prefs.getString(key, "") ?: ""

    fun putString(key: String, value: String) {
        // apply changes the in-memory values at once and writes them to disk in the background, so
        // a following get already sees the new value.
        prefs.edit().putString(key, value).apply()
    }

    /** The stored flag, or false when none is stored. */
    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    /** Forgets every setting (logout). */
    fun clear() {
        prefs.edit().clear().apply()
    }
}
