/*
 * Stores strings, and objects serialized with Gson, as files, one per key. configureCache picks
 * the folder once. Each key goes through md5 to name its file, so the same key always reaches the
 * same file within a folder.
 */
package android.liqi.com.library.utility

import android.content.Context
import android.liqi.com.library.extension.md5
import com.google.gson.Gson
import java.io.File
import java.lang.reflect.Type

/**
 * The file cache behind StorageCacheManager: one file per key, in a folder of the app's files
 * for each identity (the signed-in member), so members do not see each other's entries. Objects
 * are stored as Gson JSON. configureCache must run before any other call.
 */
class CustomCacheUtils {
    private var folder: File? = null
    private val gson = Gson()

    fun configureCache(context: Context, identity: String?) {
        folder = File(context.filesDir, "storage_cache/${identity ?: "default"}").apply { mkdirs() }
    }

    /**
     * Throws a NullPointerException while folder is still null, that is, before configureCache has
     * run.
     */
    private fun file(key: String) = File(folder!!, key.md5())

    fun writeFile(key: String, content: String) = file(key).writeText(content)

    fun readFile(key: String): String? = file(key).takeIf { it.exists() }?.readText()

    fun writeObjectFile(key: String, `object`: Any) = writeFile(key, gson.toJson(`object`))

    /**
     * Returns null when the key has no file. If the stored JSON does not fit type, Gson throws.
     */
    fun readObjectFile(key: String, type: Type): Any? = readFile(key)?.let { gson.fromJson<Any>(it, type) }

    fun hasCache(key: String): Boolean = file(key).exists()

    fun deleteFile(key: String) {
        file(key).delete()
    }
}
