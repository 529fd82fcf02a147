/*
 * Exposes one shared CustomCacheUtils instance through object-level calls, so every put, get,
 * exists and remove acts on the same cache. configureCache hands the Context and optional identity
 * to that same instance.
 */
package android.liqi.com.library.utility

import android.content.Context
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object StorageCacheManager {

    private val cacheInstance: CustomCacheUtils = CustomCacheUtils()

    fun configureCache(context: Context, identity: String? = null) {
        cacheInstance.configureCache(context, identity)
    }

    fun putObject(key: String, `object`: Any) {
        cacheInstance.writeObjectFile(key, `object`)
    }

    fun getObject(key: String, type: Type): Any? {
        return cacheInstance.readObjectFile(key, type)
    }

    fun putString(key: String, content: String) {
        cacheInstance.writeFile(key, content)
    }

    fun getString(key: String): String? {
        return cacheInstance.readFile(key)
    }

    /**
     * Booleans go through the object path, so getBoolean reads them back with a Boolean type
     * token.
     */
    fun putBoolean(key: String, content: Boolean) {
        this.putObject(key, content)
    }

    fun getBoolean(key: String): Boolean? {
        val type = object : TypeToken<Boolean>() {
        }.type
        // The nullable cast yields null when the read returns null.
        return cacheInstance.readObjectFile(key, type) as Boolean?
    }

    fun exists(key: String) : Boolean {
        return cacheInstance.hasCache(key)
    }

    fun remove(key: String) {
        cacheInstance.deleteFile(key)
    }
}
