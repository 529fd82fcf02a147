// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config is not served here).
// There is no console to fetch from: fetchAndActivate activates what has been published here (by a
// test's own call; nothing else publishes), over the in-app defaults (an XML resource in Remote
// Config's <defaultsMap> form, read with the context of the FirebaseApp).
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser

object FirebaseRemoteConfig {
    private val values = HashMap<String, String>()
    private val activated = HashMap<String, String>()
    private val published = HashMap<String, String>()
    private var settings = FirebaseRemoteConfigSettings.Builder().build()

    @JvmStatic
    fun getInstance(): FirebaseRemoteConfig = this

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /** Drops every value, as after a fresh install. */
    fun reset(): Task<Void> {
        // Published values and settings stay, unlike the real reset, which also clears fetched
        // configs and settings.
        synchronized(values) { values.clear(); activated.clear() }
        return Tasks.forResult(null)
    }

    /** Makes the entries of the XML resource [resourceId] the values. */
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val defaults = readDefaults(FirebaseApp.getInstance().applicationContext, resourceId)
        // Adds to the earlier defaults, whereas the real call replaces them.
        synchronized(values) { values.putAll(defaults) }
        return Tasks.forResult(null)
    }

    /** Activates the published values; true when there were any. */
    fun fetchAndActivate(): Task<Boolean> = synchronized(values) {
        // True whenever anything is published, even if already active, unlike the real call, which
        // answers false then.
        activated.putAll(published)
        Tasks.forResult(published.isNotEmpty())
    }

    /** The console's side: the values the next fetch gets (they replace those published before). */
    fun publish(values: Map<String, String>) = synchronized(this.values) {
        published.clear()
        published.putAll(values)
    }

    /** The value as a number; 0 when it is missing or not a number. */
    fun getLong(key: String): Long = getString(key).trim().toLongOrNull() ?: 0L

    /** The value; "" when it is missing. */
    fun getString(key: String): String = synchronized(values) { activated[key] ?: values[key] } ?: ""

    private fun readDefaults(context: Context, resourceId: Int): Map<String, String> {
        val result = HashMap<String, String>()
        val parser = context.resources.getXml(resourceId)
        var key: String? = null
        var tag: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> {
                    tag = parser.name
                    if (tag == "value") key?.let { result[it] = "" }
                }
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> key?.let { result[it] = parser.text }
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry") key = null
                    tag = null
                }
            }
        }
        parser.close()
        return result
    }
}
