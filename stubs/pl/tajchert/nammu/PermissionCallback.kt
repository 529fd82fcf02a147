// Stand-in for the pl.tajchert Nammu library's PermissionCallback (not served): the answer to one
// Nammu.askForPermission request.
package pl.tajchert.nammu

interface PermissionCallback {
    /** Every asked permission is granted. */
    fun permissionGranted()

    /** At least one asked permission is denied. */
    fun permissionRefused()
}
