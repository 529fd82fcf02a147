/*
 * Extension helpers for Android screens: status bar color and icon mode, showing and hiding the
 * soft keyboard, dp-to-pixel conversion and a tap threshold for touch listeners. It also covers
 * Glide image loading, cache clearing, loader setup and blurring. Each function stands alone;
 * Application.initial registers an OkHttp-backed loader on the process-wide Glide instance.
 */
package com.privovio.kotlinbackendlib.Extensions

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import java.io.InputStream
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlin.math.abs

fun AppCompatActivity.setStatusBarColor (color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        val window = this.window;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The argument is resolved as a color resource id, not a packed color value.
        window.setStatusBarColor(ContextCompat.getColor(this, color));
    }
}

fun AppCompatActivity.enableLightStatusBarMode(enable: Boolean) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        val window = window
        if (enable) {
            // Assigning this flag alone gives dark status-bar icons; 0 restores light icons and
            // clears every other visibility flag.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            window.decorView.systemUiVisibility = 0
        }
    }
}

fun Activity.showKeyBoard(view: View) {
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    view.requestFocus()
    // Focus is requested first so the implicit show targets this view.
    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)
}



fun Activity.hideKeyBoard(view: EditText? = null) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    var focusView: View? = view
    // Without an explicit field, the currently focused view supplies the window token; if nothing
    // has focus, the call does nothing.
    if (focusView == null) {
        focusView = this.currentFocus
    }
    if (focusView != null) {
        imm.hideSoftInputFromWindow(focusView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

fun Int.asDpToPx(): Int {
    // Truncates toward zero: 10 dp at density 1.5 gives 15 px, while 3 dp gives 4.5, stored as 4.
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}

fun View.OnTouchListener.isClick (xChange : Float, yChange: Float) : Boolean {
    // Both moves must be strictly under 30 in absolute value, e.g. 29 and -12 count as a click,
    // but 30 does not.
    return (abs(xChange) < 30) && (abs(yChange) < 30)
}

fun ImageView.loadFromUrl(url: String) {
    // asBitmap decodes a single still image, so animated sources show one frame.
    Glide.with(this.context)
        .asBitmap()
        .load(url)
        .into(this)
}

fun Context.clearImageCache() {
    // Glide requires disk-cache clearing to run off the main thread.
    Glide.get(this).clearDiskCache()
}

fun Application.initial() {
    val glide = Glide.get(this)
    // append adds the factory after loaders already registered for GlideUrl to InputStream.
    glide.registry.append(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory())
}

/**
 * 模組化模糊背景用ImageView
 */
fun ImageView.loadBlurImage(bitmap: Bitmap , callBack: (() -> Unit)? = null) {
    Glide.with(context)
        .load(bitmap)
        .listener(object : RequestListener<Drawable> {
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // The callback runs on both success and failure; returning false lets Glide still
                // deliver the image or error to the view.
                if (callBack != null) {
                    callBack()
                }
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                if (callBack != null) {
                    callBack()
                }
                return false
            }
        })
        .apply(RequestOptions.bitmapTransform(BlurTransformation(25)))
        .into(this)
}
