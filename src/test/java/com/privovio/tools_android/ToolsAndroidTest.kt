package com.privovio.tools_android

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.privovio.tools_android.extension.hideKeyBoard
import com.privovio.tools_android.extension.showKeyBoard
import com.privovio.tools_android.util.Md5
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ToolsAndroidTest {

    @Test
    fun `Md5 gives the lowercase hex digest`() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5("abc"))
    }

    @Test
    fun `the keyboard shows for a view and hides again`() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val editText = EditText(activity).also { activity.setContentView(it) }
        val keyboard = shadowOf(activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)

        activity.showKeyBoard(editText)
        assertTrue(keyboard.isSoftInputVisible)
        activity.hideKeyBoard(editText)
        assertFalse(keyboard.isSoftInputVisible)
    }
}
