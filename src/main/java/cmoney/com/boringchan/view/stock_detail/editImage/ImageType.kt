/*
 * Lists three image kinds: DAY_K, WEEK_K and TREND.
 */
package cmoney.com.boringchan.view.stock_detail.editImage

enum class ImageType {
    DAY_K,
    WEEK_K,
    TREND,
}
