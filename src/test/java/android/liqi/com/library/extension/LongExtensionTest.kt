/*
 * Checks dateSecondsToTimeOffsetString, which turns a past time in epoch seconds into a relative
 * string from the library's resources, at its seconds, minutes and hours steps.
 */
package android.liqi.com.library.extension

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystem

@RunWith(RobolectricTestRunner::class)
class LongExtensionTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    // The library's package starts with android., so Robolectric hands it its own clock.
    private val nowSeconds get() = ShadowSystem.currentTimeMillis() / 1000

    @Test
    fun `offsets read as seconds, minutes and hours from the library's strings`() {
        assertEquals("5秒前", (nowSeconds - 5).dateSecondsToTimeOffsetString(context))
        // 150 seconds reads as 2 minutes, so minutes are rounded down, and 3 hours plus 10 seconds
        // reads as 3 hours.
        assertEquals("2分鐘前", (nowSeconds - 150).dateSecondsToTimeOffsetString(context))
        assertEquals("3小時前", (nowSeconds - 3 * HOUR_IN_SECONDS - 10).dateSecondsToTimeOffsetString(context))
    }
}
