/*
 * Private reified shortcuts that pass T's class to Gson.fromJson for a string or a JsonElement;
 * T::class.java drops type arguments.
 */
package android.liqi.com.library.extension

import com.google.gson.Gson
import com.google.gson.JsonElement

private inline fun <reified T> Gson.fromJson(json: String): T = this.fromJson(json, T::class.java)
private inline fun <reified T> Gson.fromJson(json: JsonElement): T = this.fromJson(json, T::class.java)
