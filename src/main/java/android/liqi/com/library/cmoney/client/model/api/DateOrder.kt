/*
 * Maps descending and ascending date order to integer codes 1 and 2.
 */
package android.liqi.com.library.cmoney.client.model.api

enum class DateOrder(val code: Int) {
    DESC(1),
    ASC(2)
}
