package com.privovio.purchase

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient.SkuType
import com.android.vending.billing.StandInPlayStore
import com.privovio.backend2.base.di.backendBaseModule
import com.privovio.backend2.base.model.BackendHelper
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.billing.di.billingServiceModule
import com.privovio.backend2.billing.service.common.Authorization
import com.privovio.purchase.di.purchaseUseCaseModule
import com.privovio.purchase.model.exception.PurchaseException
import com.privovio.purchase.model.product.Product
import com.privovio.purchase.model.product.ProductType
import com.privovio.purchase.usecase.BillingUseCase
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingUseCaseTest {
    private val server = MockWebServer()
    private val member = MemberApiParam(appId = 9, guid = "guid-1", authToken = "token-1")
    private val month = Product(productId = "sub.month", type = ProductType.Subscription)
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var activity: Activity
    private lateinit var billing: BillingUseCase

    @Before
    fun start() {
        server.start()
        BackendHelper.defaultDomainUrl = server.url("/").toString()
        val koin = startKoin {
            androidContext(app)
            modules(listOf(backendBaseModule, billingServiceModule, purchaseUseCaseModule))
        }.koin
        billing = koin.get()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        billing.startConnection(activity)
    }

    @After
    fun stop() {
        stopKoin()
        server.shutdown()
    }

    private fun reply(body: String, code: Int = 200) =
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    private fun buy() = runBlocking { billing.purchase(activity, member, 2, month) }

    @Test
    fun `buys the monthly subscription and has its receipt verified`() {
        StandInPlayStore.setPurchase(app, "sub.month", SkuType.SUBS)
        reply("""{"ProductIds":["sub.month"]}""")
        reply("""{"IsSuccess":true}""")
        reply("""{"State":"Phone","ExpireTime":1700000000000}""")

        assertEquals(Authorization.State.Phone, buy().getOrThrow().state)
        assertTrue(server.takeRequest().body.readUtf8().contains(""""Platform":2"""))
        val verify = server.takeRequest()
        assertEquals("/BillingService/api/Google/VerifySubReceipt", verify.path)
        assertTrue(verify.body.readUtf8().contains(""""ProductId":"sub.month","Receipt":"standin-"""))
        assertEquals("/BillingService/api/Authorization/Status", server.takeRequest().path)
    }

    @Test
    fun `recovers an owned subscription`() {
        StandInPlayStore.setPurchase(app, "sub.month", SkuType.SUBS)
        reply("""{"IsSuccess":true}""")
        reply("""{"State":"Pc","ExpireTime":1700000000000}""")

        val auth = runBlocking { billing.recoverPurchase(member, listOf(month)) }.getOrThrow()
        assertEquals(Authorization.State.Pc, auth.state)
        assertTrue(server.takeRequest().body.readUtf8().contains(""""Receipts":[{"ProductId":"sub.month""""))
    }

    // The rules the jobs rest on.

    @Test
    fun `an unpaid store sells and recovers nothing, and the backend grants nothing`() {
        reply("""{"ProductIds":["sub.month"]}""")
        assertTrue(buy().exceptionOrNull() is NoSuchElementException)
        val recovered = runBlocking { billing.recoverPurchase(member, listOf(month)) }
        assertSame(PurchaseException.GoogleProductNotExist, recovered.exceptionOrNull())
        assertEquals(1, server.requestCount)
    }

    @Test
    fun `a company without products, a refused receipt and a lost store connection fail the purchase`() {
        StandInPlayStore.setPurchase(app, "sub.month", SkuType.SUBS)
        reply("""{"ProductIds":[]}""")
        assertSame(PurchaseException.CompanyNotApply, buy().exceptionOrNull())

        reply("""{"ProductIds":["sub.month"]}""")
        reply("""{"IsSuccess":false,"Error":{"Code":403,"Message":"refused"}}""")
        assertEquals("refused", buy().exceptionOrNull()?.message)
        assertEquals(3, server.requestCount)

        billing.endConnection()
        reply("""{"ProductIds":["sub.month"]}""")
        assertSame(PurchaseException.Google.ServiceDisconnected, buy().exceptionOrNull())
    }
}
