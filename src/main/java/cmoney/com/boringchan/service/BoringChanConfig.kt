/*
 * Holds one flag in memory and copies it to and from a private preferences file. read() fills the
 * field from storage and returns the same object, so it can be chained after construction. save()
 * writes the field back asynchronously with apply(). Until read() is called, the field stays
 * false.
 */
package cmoney.com.boringchan.service

import android.content.Context
import android.content.SharedPreferences

import cmoney.com.boringchan.App

/**
 * The app's local settings, kept in a preferences file of their own: MainActivity reads them when
 * it is created and saves them on every pause.
 */
class BoringChanConfig {

    /** Whether the first-run tutorial on the main page has been shown. */
    var hasWatchedTutorialMain: Boolean = false

    fun read(): BoringChanConfig {
        // A missing key reads as false, so a fresh install counts as not having watched the
        // tutorial.
        hasWatchedTutorialMain = preferences.getBoolean(KEY_HAS_WATCHED_TUTORIAL_MAIN, false)
        return this
    }

    fun save() {
        preferences.edit()
            .putBoolean(KEY_HAS_WATCHED_TUTORIAL_MAIN, hasWatchedTutorialMain)
            .apply()
    }

    /**
     * The file is looked up through the application context on every access rather than held, so
     * the object keeps no Context of its own.
     */
    private val preferences: SharedPreferences
        get() = App.appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFERENCES_NAME = "BoringChanConfig"
        private const val KEY_HAS_WATCHED_TUTORIAL_MAIN = "has_watched_tutorial_main"
    }
}
