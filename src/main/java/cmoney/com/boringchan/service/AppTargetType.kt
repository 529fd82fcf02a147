/*
 * Maps app target kinds to integer codes; only EXTERNAL_URL (2) exists.
 */
package cmoney.com.boringchan.service

enum class AppTargetType(val value: Int) {
    EXTERNAL_URL(2),
}
