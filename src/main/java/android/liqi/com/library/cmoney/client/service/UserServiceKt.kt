/*
 * Adds a savedAccount property to SharedPreferences that stores a SavedAccount as Gson JSON under
 * a fixed key.
 */
package android.liqi.com.library.cmoney.client.service

import android.content.SharedPreferences
import android.liqi.com.library.cmoney.client.model.SavedAccount
import com.google.gson.Gson

var SharedPreferences.savedAccount: SavedAccount?
    get() {
        val key = getKeyForSavedAccount()

        val json = getString(key, "")
        // A missing or empty entry reads as null.
        return if (json != null && json.isNotEmpty())
        {
            return Gson().fromJson(json, SavedAccount::class.java)
        }
        else{

            return null
        }
    }
    set(value) {
        val key = getKeyForSavedAccount()

        // Null is written as an empty string, which the getter reads back as null; apply saves in
        // the background.
        val json = if (value == null) "" else Gson().toJson(value)
        this.edit().putString(key, json).apply()
    }

private fun SharedPreferences.getKeyForSavedAccount(): String
{
    return "savedAccount"
}
