/*
 * Sets the limit on consecutive retries SimpleTickService allows for general failures.
 */
package cmoney.com.boringchan.network

const val retryCount: Int = 5
