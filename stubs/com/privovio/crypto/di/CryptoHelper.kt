// Replaces com.privovio.crypto.di.CryptoHelper and the key store params (the crypto library is not
// in the tree): Tink's registration, and the start of the key store sources that
// CryptoModules.kt registers, whose keys live in the stand-in key store.
package com.privovio.crypto.di

import android.content.SharedPreferences
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.hybrid.HybridConfig
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.qualifier.named

/** A file of preferences encrypted with the AES keys named [keyStoreKeys] (aliases). */
data class KeyStoreAesParam(val preferencesName: String, val keyStoreKeys: List<String>)

/** A file of preferences encrypted with the RSA key pairs named [keyStoreKeys] (aliases). */
data class KeyStoreRsaParam(val preferencesName: String, val keyStoreKeys: List<String>)

/** A file of preferences encrypted with the hybrid key pairs named [keyStoreKeys] (aliases). */
data class KeyStoreHybridParam(val preferencesName: String, val keyStoreKeys: List<String>)

object CryptoHelper : KoinComponent {

    /** Registers Tink's AEAD and hybrid key types; runs before any key is made or read. */
    fun registerTink() {
        AeadConfig.register()
        HybridConfig.register()
    }

    fun initKeyStoreAesSource() = initSource(get<KeyStoreAesParam>().preferencesName)

    fun initKeyStoreRsaSource() = initSource(get<KeyStoreRsaParam>().preferencesName)

    fun initKeyStoreHybridSource() = initSource(get<KeyStoreHybridParam>().preferencesName)

    /** Building the source makes any of its keys that the key store does not hold yet. */
    private fun initSource(preferencesName: String) {
        get<SharedPreferences>(named(preferencesName))
    }
}
