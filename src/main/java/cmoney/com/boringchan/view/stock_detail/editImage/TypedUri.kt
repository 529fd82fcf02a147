/*
 * Pairs a URI, kept as a string, with its ImageType.
 */
package cmoney.com.boringchan.view.stock_detail.editImage

data class TypedUri(
    val uriString: String,
    val imageType: ImageType
)
