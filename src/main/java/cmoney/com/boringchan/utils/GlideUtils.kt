/*
 * Loads remote images into ImageViews with Glide. Both public methods pass the default avatar
 * drawable to loadImage, which shows it while the URL loads and again if loading fails.
 */
package cmoney.com.boringchan.utils

import android.content.Context
import android.widget.ImageView

import cmoney.com.boringchan.R

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object GlideUtils {

    fun loadPhoto(context: Context, imageView: ImageView, url: String) {
        val defaultResource = R.drawable.default_avatar
        loadImage(context, imageView, url, defaultResource)
    }

    fun loadAvatar(context: Context, imageView: ImageView, url: String) {
        val defaultResource = R.drawable.default_avatar
        loadImage(context, imageView, url, defaultResource)
    }

    private fun loadImage(
        context: Context,
        imageView: ImageView,
        url: String,
        defaultResource: Int
    ) {
        val roundedRequestOptions = RequestOptions()
            .placeholder(defaultResource)
            .error(defaultResource)

        // Using the application context means the request does not follow any activity's
        // lifecycle.
        Glide.with(context.applicationContext)
            .load(url)
            .apply(roundedRequestOptions)
            .into(imageView)
    }
}
