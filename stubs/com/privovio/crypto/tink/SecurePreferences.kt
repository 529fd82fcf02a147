// Part of the replacement of the com.privovio.crypto library (not in the tree): a
// SharedPreferences whose values are kept encrypted, each bound to its key, in a plain
// preferences file of the same name. Keys stay readable.
package com.privovio.crypto.tink

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.google.crypto.tink.Aead
import org.json.JSONArray

open class SecurePreferences(context: Context, name: String, private val aead: Aead) :
    SharedPreferences {

    private val file = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** A value is stored as one letter naming its type, then the value as text. */
    private fun read(key: String): Any? {
        val stored = file.getString(key, null) ?: return null
        val text = String(aead.decrypt(Base64.decode(stored, Base64.NO_WRAP), key.toByteArray()))
        val value = text.substring(1)
        return when (text[0]) {
            's' -> value
            'i' -> value.toInt()
            'l' -> value.toLong()
            'f' -> value.toFloat()
            'b' -> value.toBoolean()
            else -> JSONArray(value).let { array ->
                (0 until array.length()).mapTo(HashSet()) { array.getString(it) }
            }
        }
    }

    override fun getAll(): MutableMap<String, *> = file.all.keys.associateWithTo(HashMap()) { read(it) }

    override fun getString(key: String, defValue: String?): String? = read(key) as String? ?: defValue

    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? =
        read(key) as MutableSet<String>? ?: defValues

    override fun getInt(key: String, defValue: Int): Int = read(key) as Int? ?: defValue

    override fun getLong(key: String, defValue: Long): Long = read(key) as Long? ?: defValue

    override fun getFloat(key: String, defValue: Float): Float = read(key) as Float? ?: defValue

    override fun getBoolean(key: String, defValue: Boolean): Boolean = read(key) as Boolean? ?: defValue

    override fun contains(key: String): Boolean = file.contains(key)

    override fun edit(): SharedPreferences.Editor = Editor()

    override fun registerOnSharedPreferenceChangeListener(
        listener: SharedPreferences.OnSharedPreferenceChangeListener
    ) = file.registerOnSharedPreferenceChangeListener(listener)

    override fun unregisterOnSharedPreferenceChangeListener(
        listener: SharedPreferences.OnSharedPreferenceChangeListener
    ) = file.unregisterOnSharedPreferenceChangeListener(listener)

    private inner class Editor : SharedPreferences.Editor {
        private val edit = file.edit()

        private fun put(key: String, type: Char, value: Any?): Editor = also {
            if (value == null) {
                edit.remove(key)
            } else {
                val sealed = aead.encrypt("$type$value".toByteArray(), key.toByteArray())
                edit.putString(key, Base64.encodeToString(sealed, Base64.NO_WRAP))
            }
        }

        override fun putString(key: String, value: String?) = put(key, 's', value)

        override fun putStringSet(key: String, values: MutableSet<String>?) =
            put(key, 'S', values?.let { JSONArray(it) })

        override fun putInt(key: String, value: Int) = put(key, 'i', value)

        override fun putLong(key: String, value: Long) = put(key, 'l', value)

        override fun putFloat(key: String, value: Float) = put(key, 'f', value)

        override fun putBoolean(key: String, value: Boolean) = put(key, 'b', value)

        override fun remove(key: String): Editor = also { edit.remove(key) }

        override fun clear(): Editor = also { edit.clear() }

        override fun commit(): Boolean = edit.commit()

        override fun apply() = edit.apply()
    }
}
