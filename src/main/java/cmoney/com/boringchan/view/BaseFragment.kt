/*
 * Abstract fragment built on the fragmentation library's SupportFragment that logs each lifecycle
 * and visibility callback under the subclass's simple name. It frees registered bitmaps and
 * drawables in onDestroy, and it shows or hides a borderless loading dialog. Subclasses register
 * resources with addUsedBitmap and addUsedDrawable; after the superclass onDestroy runs, the
 * bitmaps that are not yet recycled are recycled and every drawable loses its callback.
 * startLoading has to run before stopLoading can do anything, and stopLoading does nothing when no
 * dialog exists or the dialog is already hidden.
 */
package cmoney.com.boringchan.view

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import cmoney.com.boringchan.R
import me.yokeyword.fragmentation.SupportFragment

/**
 * 1. log
 * 2. bitmap recycle
 */
abstract class BaseFragment : SupportFragment() {
    /**
     * Resolved from the runtime class, so each subclass logs under its own name rather than
     * BaseFragment.
     */
    val TAG = this::class.java.simpleName
    private val _bitmaps = arrayListOf<Bitmap>()
    private val _drawables = arrayListOf<Drawable>()

    /**
     * Set only by startLoading and read only behind an isInitialized check.
     */
    private lateinit var loadingDialog: Dialog

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d(TAG, "onActivityCreated")
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onSupportVisible() {
        Log.d(TAG, "onSupportVisible")
        super.onSupportVisible()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        Log.d(TAG, "onEnterAnimationEnd")
        super.onEnterAnimationEnd(savedInstanceState)
    }

    override fun onSupportInvisible() {
        Log.d(TAG, "onSupportInvisible")
        super.onSupportInvisible()
    }

    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView")
        super.onDestroyView()
    }

    /**
     * Resources are released after the superclass teardown, and a subclass that overrides this
     * must call super for the release to happen.
     */
    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        super.onDestroy()

        recycleAllUsedBitmaps()
        recycleAllUsedDrawables()
    }


    protected fun addUsedBitmap(bmp: Bitmap) {
        _bitmaps.add(bmp)
    }

    protected fun recycleAllUsedBitmaps() {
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

    /**
     * requireContext() throws if the fragment is not attached, so this can only run while the
     * fragment has a host.
     */
    protected fun startLoading() {
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.fragment_loading, null)
        val builder = AlertDialog.Builder(requireContext())
            .setView(dialogView)
        // Replaces any earlier dialog reference, which leaves stopLoading with only the newest
        // dialog.
        this.loadingDialog = builder.create()
            .apply {
                this.requestWindowFeature(Window.FEATURE_NO_TITLE)
                this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        this.loadingDialog.show()
    }

    protected fun stopLoading() {
        // This guard makes repeated or unmatched calls harmless.
        if (::loadingDialog.isInitialized && this.loadingDialog.isShowing) {
            Log.d(TAG, "stopLoading at $TAG")
            this.loadingDialog.dismiss()
        }
    }
}
