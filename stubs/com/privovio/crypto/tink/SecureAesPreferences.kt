// Replaces com.privovio.crypto.tink.SecureAesPreferences (the crypto library is not in the tree):
// a SharedPreferences whose values Tink encrypts with AES-256-GCM, under a key named after the
// preferences file, kept in the stand-in key store. CryptoHelper.registerTink() must run first.
package com.privovio.crypto.tink

import android.content.Context
import com.privovio.crypto.keystore.StandInKeyStore

class SecureAesPreferences(context: Context, name: String) :
    SecurePreferences(context, name, StandInKeyStore.aes(context, name))
