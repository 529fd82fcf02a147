/*
 * Turns each emitted list of typed URIs into image info on the IO dispatcher, inside the
 * fragment's scope. It then hands the non-null results to the review window manager, back on the
 * launching context.
 */
package cmoney.com.boringchan.view.stock_detail

import android.net.Uri

import androidx.lifecycle.Observer

import cmoney.com.boringchan.utility.UriManager
import cmoney.com.boringchan.view.stock_detail.editImage.TypedUri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hands the saved chart images of the current stock to the review window; images whose file can
 * no longer be read are left out.
 */
class ImageUriListObserver(private val fragment: StockDetailMainFragment) : Observer<List<TypedUri>> {

    override fun onChanged(typedUris: List<TypedUri>?) {
        val context = fragment.requireContext().applicationContext
        fragment.scope.launch {
            val images = withContext(Dispatchers.IO) {
                // A null list is treated as empty, so setData then gets an empty list.
                typedUris.orEmpty().mapNotNull { UriManager.getImageInfoFromUri(Uri.parse(it.uriString), context) }
            }
            fragment.reviewPictureWindowManager.setData(images)
        }
    }
}
