/*
 * Lower and upper volume bounds; the minus button stops at MIN_VALUE.
 */
package cmoney.com.boringchan.view.custom

const val MAX_VALUE = 10000
const val MIN_VALUE = 0
