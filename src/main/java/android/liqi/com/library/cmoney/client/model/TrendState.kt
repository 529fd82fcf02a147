/*
 * Price-movement states, separating limit moves from ordinary up or down.
 */
package android.liqi.com.library.cmoney.client.model

enum class TrendState {
    UP, LIMIT_UP, DOWN, LIMIT_DOWN, UNCHANGED
}
