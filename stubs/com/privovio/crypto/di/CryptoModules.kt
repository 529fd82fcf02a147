// Replaces the Koin module functions of com.privovio.crypto.di (the crypto library is not in the
// tree): each module gives a SharedPreferences, named after its file, whose values are encrypted.
// The keys live in the stand-in key store, as Robolectric has no Android KeyStore.
package com.privovio.crypto.di

import android.content.Context
import android.content.SharedPreferences
import com.google.crypto.tink.Aead
import com.privovio.crypto.keystore.StandInKeyStore
import com.privovio.crypto.tink.SecureAesPreferences
import com.privovio.crypto.tink.SecurePreferences
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

fun getTinkAesModule(preferencesName: String): Module = module {
    single<SharedPreferences>(named(preferencesName)) {
        SecureAesPreferences(androidContext(), preferencesName)
    }
}

fun getTinkRsaModule(preferencesName: String): Module = module {
    single<SharedPreferences>(named(preferencesName)) {
        SecurePreferences(
            androidContext(), preferencesName, StandInKeyStore.rsa(androidContext(), preferencesName)
        )
    }
}

fun getKeyStoreAesModule(param: KeyStoreAesParam): Module =
    keyStoreModule(param, param.preferencesName, param.keyStoreKeys, StandInKeyStore::aes)

fun getKeyStoreRsaModule(param: KeyStoreRsaParam): Module =
    keyStoreModule(param, param.preferencesName, param.keyStoreKeys, StandInKeyStore::rsa)

fun getKeyStoreHybridModule(param: KeyStoreHybridParam): Module =
    keyStoreModule(param, param.preferencesName, param.keyStoreKeys, StandInKeyStore::hybrid)

/** The module gives [param], which CryptoHelper reads, and the preferences file it names. */
private inline fun <reified P : Any> keyStoreModule(
    param: P,
    preferencesName: String,
    aliases: List<String>,
    crossinline key: (Context, String) -> Aead
): Module = module {
    single { param }
    single<SharedPreferences>(named(preferencesName)) {
        val keys = aliases.map { key(androidContext(), it) }
        SecurePreferences(androidContext(), preferencesName, object : Aead {
            // New values take the first key; values made with any of the keys still read.
            override fun encrypt(plaintext: ByteArray, associatedData: ByteArray): ByteArray =
                keys.first().encrypt(plaintext, associatedData)

            override fun decrypt(ciphertext: ByteArray, associatedData: ByteArray): ByteArray {
                keys.dropLast(1).forEach { key ->
                    runCatching { return key.decrypt(ciphertext, associatedData) }
                }
                return keys.last().decrypt(ciphertext, associatedData)
            }
        })
    }
}
