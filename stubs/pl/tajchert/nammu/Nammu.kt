// Stand-in for the pl.tajchert Nammu library (not served): runtime permissions over the platform's
// calls. Granted permissions answer at once; otherwise they are requested with a request code Nammu
// owns and the callback is kept until the caller hands the result on to onRequestPermissionsResult.
package pl.tajchert.nammu

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object Nammu {
    /** Request codes Nammu hands out (fragments allow only the lower 16 bits). */
    private const val FIRST_REQUEST_CODE = 0x4E00
    private const val LAST_REQUEST_CODE = 0x4EFF

    private var context: Context? = null
    private var nextRequestCode = FIRST_REQUEST_CODE
    private val pending = HashMap<Int, PermissionCallback>()

    /** Keeps the application context, which the granted checks use. */
    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun askForPermission(activity: Activity, permissions: Array<String>, callback: PermissionCallback) {
        if (allGranted(activity, permissions)) {
            callback.permissionGranted()
            return
        }
        ActivityCompat.requestPermissions(activity, permissions, keep(callback))
    }

    /** The result comes to [fragment]'s onRequestPermissionsResult, which hands it on here. */
    @JvmStatic
    fun askForPermission(fragment: Fragment, permissions: Array<String>, callback: PermissionCallback) {
        if (allGranted(fragment.requireContext(), permissions)) {
            callback.permissionGranted()
            return
        }
        fragment.requestPermissions(permissions, keep(callback))
    }

    /** Answers the callback of [requestCode] if it is one of Nammu's requests; other codes are ignored. */
    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val callback = synchronized(pending) { pending.remove(requestCode) } ?: return
        // An empty result means the request was interrupted, which counts as refused.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback.permissionGranted()
        } else {
            callback.permissionRefused()
        }
    }

    private fun allGranted(caller: Context, permissions: Array<String>): Boolean {
        val ctx = context ?: caller
        return permissions.all { ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED }
    }

    private fun keep(callback: PermissionCallback): Int = synchronized(pending) {
        val code = nextRequestCode
        nextRequestCode = if (code == LAST_REQUEST_CODE) FIRST_REQUEST_CODE else code + 1
        pending[code] = callback
        code
    }
}
