package android.liqi.com.library.utility

class BitmapUtils {
    /**
     * The empty companion lets extension functions be called as BitmapUtils.name().
     */
    companion object
}
