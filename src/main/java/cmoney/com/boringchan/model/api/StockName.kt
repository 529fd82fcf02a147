/*
 * Pairs a stock code with its name; equality compares both fields.
 */
package cmoney.com.boringchan.model.api

data class StockName(
    val code: String,
    val name: String
)
