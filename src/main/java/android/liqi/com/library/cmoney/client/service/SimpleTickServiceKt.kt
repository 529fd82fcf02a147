/*
 * Limit on non-timeout failures in a row that SimpleTickService retries.
 */
package android.liqi.com.library.cmoney.client.service

const val retryCount = 5
