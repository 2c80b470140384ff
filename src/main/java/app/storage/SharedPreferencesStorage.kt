package app.storage

import android.content.SharedPreferences

class SharedPreferencesStorage(private val preferences: SharedPreferences) : SharedStorage {
    override fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    override fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    override fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    override fun removeKey(key: String) = preferences.edit().remove(key).apply()

    override fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    override fun putStringSet(key: String, value: Set<String>) = preferences.edit().putStringSet(key, value).apply()

    override fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    override fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    override fun putFloat(key: String, value: Float) = preferences.edit().putFloat(key, value).apply()

    override fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
}
