package com.privovio.crypto

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.test.core.app.ApplicationProvider
import com.privovio.crypto.di.CryptoHelper
import com.privovio.crypto.di.KeyStoreAesParam
import com.privovio.crypto.di.KeyStoreHybridParam
import com.privovio.crypto.di.KeyStoreRsaParam
import com.privovio.crypto.di.getKeyStoreAesModule
import com.privovio.crypto.di.getKeyStoreHybridModule
import com.privovio.crypto.di.getKeyStoreRsaModule
import com.privovio.crypto.di.getTinkAesModule
import com.privovio.crypto.di.getTinkRsaModule
import com.privovio.crypto.tink.SecureAesPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CryptoTest {

    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun registerTink() = CryptoHelper.registerTink()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun `SecureAesPreferences keeps values encrypted and reads them back in a new instance`() {
        SecureAesPreferences(context, "login").edit()
            .putString("password", "secret").putInt("count", 3).commit()

        val file = context.getSharedPreferences("login", Context.MODE_PRIVATE)
        assertFalse(file.getString("password", "")!!.contains("secret"))
        val again = SecureAesPreferences(context, "login")
        assertEquals("secret", again.getString("password", ""))
        assertEquals(3, again.getInt("count", 0))
    }

    @Test
    fun `the modules as App loads them give encrypted preferences once the sources start`() {
        startKoin {
            androidContext(context)
            modules(
                getTinkAesModule("tink_aes"),
                getTinkRsaModule("tink_rsa"),
                getKeyStoreAesModule(KeyStoreAesParam("ks_aes", listOf("aes_key"))),
                getKeyStoreRsaModule(KeyStoreRsaParam("ks_rsa", listOf("rsa_key"))),
                getKeyStoreHybridModule(KeyStoreHybridParam("ks_hybrid", listOf("hybrid_key")))
            )
        }
        CryptoHelper.initKeyStoreAesSource()
        CryptoHelper.initKeyStoreRsaSource()
        CryptoHelper.initKeyStoreHybridSource()

        for (name in listOf("tink_aes", "tink_rsa", "ks_aes", "ks_rsa", "ks_hybrid")) {
            val preferences = KoinContextHandler.get().get<SharedPreferences>(named(name))
            preferences.edit().putString("token", "t-$name").commit()
            assertEquals("t-$name", preferences.getString("token", null))
            assertFalse(
                context.getSharedPreferences(name, Context.MODE_PRIVATE)
                    .getString("token", "")!!.contains("t-$name")
            )
        }
    }
}
