/*
 * Two states with no data; callers set and compare the constants directly.
 */
package cmoney.com.boringchan.model

/**
 * Whether the purchase page's window takes touches: locked while a billing call is running.
 */
enum class WindowsLock {
    Lock,
    Unlock
}
