/*
 * Runs QuoteMaker's fake stream for code 1101 and waits on a latch for its first update, for at
 * most 10 seconds. It then checks the code and that the last price is 45, 46 or 47.
 */
package android.liqi.com.library.finance.fake

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class QuoteMakerTest {

    @Test
    fun `the fake stream quotes a known code one tick around its strike`() {
        // quote is written on the callback's thread. countDown before await makes that write
        // visible to the test thread.
        var quote: QuoteMaker.Quote? = null
        val received = CountDownLatch(1)
        val maker = QuoteMaker(listOf("1101"), object : QuoteMaker.IQuoter {
            override fun onUpdate(quotes: List<QuoteMaker.Quote>) {
                quote = quotes.first()
                received.countDown()
            }
        }, monitorDuration = 100, delayStart = 0)

        maker.start()
        val arrived = received.await(10, TimeUnit.SECONDS)
        // The maker is stopped before the assertions so that a failing check leaves no stream
        // running.
        maker.stop()

        assertTrue(arrived)
        assertEquals("1101", quote!!.code)
        assertTrue(quote!!.lastPrice.toDouble() in listOf(45.0, 46.0, 47.0))
    }
}
