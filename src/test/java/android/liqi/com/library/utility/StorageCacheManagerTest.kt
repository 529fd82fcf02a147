/*
 * Checks that StorageCacheManager keeps one store per member. configureCache picks the member
 * whose entries later calls read and write, so values saved for member1 are absent under member2
 * and present again once member1 is picked back. Objects are read back through a Gson TypeToken,
 * and remove drops one key without touching the others.
 */
package android.liqi.com.library.utility

import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageCacheManagerTest {

    @Test
    fun `entries are kept per member and read back typed`() {
        val context = RuntimeEnvironment.getApplication()
        StorageCacheManager.configureCache(context, "member1")
        StorageCacheManager.putObject("StorageKey:ids", setOf(1, 2))
        StorageCacheManager.putBoolean("StorageKey:ScreenAlwaysOn", true)

        // A TypeToken keeps the generic type MutableSet<Int>, which a plain class literal would
        // lose.
        val type = object : TypeToken<MutableSet<Int>>() {}.type
        assertEquals(setOf(1, 2), StorageCacheManager.getObject("StorageKey:ids", type))
        assertEquals(true, StorageCacheManager.getBoolean("StorageKey:ScreenAlwaysOn"))

        StorageCacheManager.configureCache(context, "member2")
        assertFalse(StorageCacheManager.exists("StorageKey:ids"))
        // A missing boolean reads as null, not false.
        assertNull(StorageCacheManager.getBoolean("StorageKey:ScreenAlwaysOn"))

        StorageCacheManager.configureCache(context, "member1")
        StorageCacheManager.remove("StorageKey:ids")
        assertFalse(StorageCacheManager.exists("StorageKey:ids"))
        assertTrue(StorageCacheManager.exists("StorageKey:ScreenAlwaysOn"))
    }
}
