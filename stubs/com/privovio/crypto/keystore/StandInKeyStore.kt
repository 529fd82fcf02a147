// Stand-in for the Android KeyStore, which Robolectric lacks, used by the replacement of the
// com.privovio.crypto library: it keeps each key under its alias in a plain SharedPreferences
// file, in the clear, where a device would keep it in its key store.
package com.privovio.crypto.keystore

import android.content.Context
import android.util.Base64
import com.google.crypto.tink.Aead
import com.google.crypto.tink.CleartextKeysetHandle
import com.google.crypto.tink.HybridDecrypt
import com.google.crypto.tink.HybridEncrypt
import com.google.crypto.tink.JsonKeysetReader
import com.google.crypto.tink.JsonKeysetWriter
import com.google.crypto.tink.KeyTemplate
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.aead.AesGcmKeyManager
import com.google.crypto.tink.hybrid.EciesAeadHkdfPrivateKeyManager
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

object StandInKeyStore {

    private const val FILE = "stand_in_key_store"

    /** Tink's AES-256-GCM with the key under [alias]. */
    fun aes(context: Context, alias: String): Aead =
        keyset(context, "aes/$alias", AesGcmKeyManager.aes256GcmTemplate()).getPrimitive(Aead::class.java)

    /** Tink's hybrid encryption (ECIES) to the public half of the key pair under [alias]. */
    fun hybrid(context: Context, alias: String): Aead {
        val keyset = keyset(
            context, "hybrid/$alias",
            EciesAeadHkdfPrivateKeyManager.eciesP256HkdfHmacSha256Aes128GcmTemplate()
        )
        val encrypter = keyset.publicKeysetHandle.getPrimitive(HybridEncrypt::class.java)
        val decrypter = keyset.getPrimitive(HybridDecrypt::class.java)
        return object : Aead {
            override fun encrypt(plaintext: ByteArray, associatedData: ByteArray): ByteArray =
                encrypter.encrypt(plaintext, associatedData)

            override fun decrypt(ciphertext: ByteArray, associatedData: ByteArray): ByteArray =
                decrypter.decrypt(ciphertext, associatedData)
        }
    }

    /**
     * RSA-OAEP (SHA-256) with the 2048-bit key pair under [alias]. Tink has no RSA encryption, so
     * the JDK does it; a value must fit in one block (190 bytes).
     */
    fun rsa(context: Context, alias: String): Aead {
        val encoded = stored(context, "rsa/$alias") {
            val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
            Base64.encodeToString(pair.private.encoded, Base64.NO_WRAP)
        }
        val factory = KeyFactory.getInstance("RSA")
        val private = factory.generatePrivate(
            PKCS8EncodedKeySpec(Base64.decode(encoded, Base64.NO_WRAP))
        ) as RSAPrivateCrtKey
        val public = factory.generatePublic(RSAPublicKeySpec(private.modulus, private.publicExponent))
        fun cipher(mode: Int, associatedData: ByteArray) =
            Cipher.getInstance("RSA/ECB/OAEPPadding").apply {
                init(
                    mode, if (mode == Cipher.ENCRYPT_MODE) public else private, OAEPParameterSpec(
                        "SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified(associatedData)
                    )
                )
            }
        return object : Aead {
            override fun encrypt(plaintext: ByteArray, associatedData: ByteArray): ByteArray =
                cipher(Cipher.ENCRYPT_MODE, associatedData).doFinal(plaintext)

            override fun decrypt(ciphertext: ByteArray, associatedData: ByteArray): ByteArray =
                cipher(Cipher.DECRYPT_MODE, associatedData).doFinal(ciphertext)
        }
    }

    private fun keyset(context: Context, name: String, template: KeyTemplate): KeysetHandle {
        val json = stored(context, name) {
            val out = ByteArrayOutputStream()
            CleartextKeysetHandle.write(
                KeysetHandle.generateNew(template), JsonKeysetWriter.withOutputStream(out)
            )
            out.toString("UTF-8")
        }
        return CleartextKeysetHandle.read(JsonKeysetReader.withString(json))
    }

    /** The key stored under [name], made by [make] and stored on first use. */
    @Synchronized
    private fun stored(context: Context, name: String, make: () -> String): String {
        val file = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        return file.getString(name, null) ?: make().also { file.edit().putString(name, it).commit() }
    }
}
