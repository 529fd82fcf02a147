/*
 * A lazily created singleton keeps registered SharedProtocol objects and clears them all in one
 * call.
 */
package android.liqi.com.library.manager

open class SharedManager private constructor() {

    interface SharedProtocol {
        fun clear()
    }

    var sharedInstances = ArrayList<SharedProtocol>()

    open fun clearSharedInstances() {
        // Iterating a copy lets a clear() that changes sharedInstances run without breaking the
        // loop.
        for (child in sharedInstances.toList()) {
            child.clear()
        }
        sharedInstances = arrayListOf()
    }

    companion object {
        val instance: SharedManager by lazy { SharedManager() }
    }

}
