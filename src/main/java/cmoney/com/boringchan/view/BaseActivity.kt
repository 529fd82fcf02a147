/*
 * Abstract activity built on the fragmentation library's SupportActivity that releases
 * subclass-registered bitmaps and drawables once it is destroyed and shows or hides a borderless
 * loading dialog. Subclasses register resources with addUsedBitmap and addUsedDrawable while
 * running, and onDestroy then recycles the bitmaps and detaches the drawables. stopLoading only
 * acts after startLoading has built a dialog and that dialog is still showing.
 */
package cmoney.com.boringchan.view

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.Window
import cmoney.com.boringchan.R
import me.yokeyword.fragmentation.SupportActivity

/**
 * 1. log
 * 2. bitmap recycle
 */
abstract class BaseActivity : SupportActivity() {
    protected val TAG = this::class.java.simpleName
    private val _bitmaps = arrayListOf<Bitmap>()
    private val _drawables = arrayListOf<Drawable>()

    /**
     * Assigned only in startLoading, so stopLoading checks isInitialized before touching it.
     */
    private lateinit var loadingDialog: AlertDialog

    override fun onDestroy() {
        super.onDestroy()

        recycleAllUsedBitmaps()
        recycleAllUsedDrawables()
    }

    protected fun addUsedBitmap(bmp: Bitmap) {
        _bitmaps.add(bmp)
    }

    protected fun recycleAllUsedBitmaps() {
        // The lists are never emptied, so a repeated call walks the same entries again; the
        // isRecycled check skips bitmaps already released here or elsewhere.
        _bitmaps.forEach { bitmap ->
            if (!bitmap.isRecycled)
                bitmap.recycle()
        }
    }

    protected fun addUsedDrawable(drawable: Drawable) {
        _drawables.add(drawable)
    }

    protected fun recycleAllUsedDrawables() {
        _drawables.forEach { drawable ->
            drawable.callback = null
        }
    }

    protected fun startLoading() {
        val dialogView = layoutInflater.inflate(R.layout.fragment_loading, null)

        val builder = AlertDialog.Builder(this)
            .setView(dialogView)
        // Every call builds a new dialog and replaces this field, so stopLoading can only dismiss
        // the most recent one.
        this.loadingDialog = builder
            .create()
            .apply {
                // Called before show(), since a window feature has to be requested before the
                // dialog's content is set up.
                this.requestWindowFeature(Window.FEATURE_NO_TITLE)
                this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        this.loadingDialog.show()
    }

    protected fun stopLoading() {
        if (::loadingDialog.isInitialized && this.loadingDialog.isShowing) {
            Log.d(TAG, "BaseActivity startLoading at $TAG")
            this.loadingDialog.dismiss()
        }
    }
}
