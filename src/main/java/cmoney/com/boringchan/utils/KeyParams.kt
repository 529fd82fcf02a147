/*
 * Holds only constant strings. Each value names an entry in the key store, so changing it selects
 * a different entry.
 */
package cmoney.com.boringchan.utils

/**
 * The key store aliases of the app's encrypted preference files: App.kt hands each keySet to the
 * crypto library's key store module of the same kind.
 */
object KeyParams {

    object InputAes {
        const val keySet = "boringchan_key_store_aes"
    }

    object InputRsa {
        const val keySet = "boringchan_key_store_rsa"
    }

    object InputHybrid {
        const val keySet = "boringchan_key_store_hybrid"
    }
}
