/*
 * Holds an image's content Uri together with its date and file name text.
 */
package cmoney.com.boringchan.view.stock_detail.editImage

import android.net.Uri

data class ImageInfo(val uri: Uri, val date: String, val fileName: String)
