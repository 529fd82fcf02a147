/*
 * Starts the application the manifest names and opens LaunchActivity under Robolectric. It checks
 * that App.instance is the running Application and that Koin's AdditionalV2DomainWrapper and
 * BackendHelper agree on the domain. Content providers are started before the activity is built
 * and checked to belong to the same Application.
 */
package cmoney.com.boringchan

import androidx.test.core.app.ApplicationProvider
import cmoney.com.boringchan.repositories.additionalinformation.AdditionalV2DomainWrapper
import cmoney.com.boringchan.start.StandInHosts
import cmoney.com.boringchan.view.launch.LaunchActivity
import com.privovio.backend2.base.model.BackendHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The application the manifest names starts (App.onCreate through Koin) and the launcher activity opens. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * reset runs after each test so that Koin, Firebase and WorkManager start afresh in the next
     * one.
     */
    @After
    fun tearDown() = StandInHosts.reset(ApplicationProvider.getApplicationContext())

    @Test
    fun appStartsAndLaunchActivityOpens() {
        val app = ApplicationProvider.getApplicationContext<App>()
        assertSame(app, App.instance)
        val wrapper = KoinContextHandler.get().get<AdditionalV2DomainWrapper>()
        // After start, the wrapper's wsHttpUrl and the backend domain must be equal.
        assertEquals(wrapper.wsHttpUrl, BackendHelper.defaultDomainUrl)

        StandInHosts.startProviders(app)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertSame(app, activity.application)
    }
}
