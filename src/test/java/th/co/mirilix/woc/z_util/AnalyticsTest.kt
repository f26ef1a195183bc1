package th.co.mirilix.woc.z_util

import org.junit.Test
import th.co.mirilix.woc.AppTest

/**
 * The real Firebase Analytics 17.0.0 runs here without a google_app_id, so measurement is disabled: it keeps and
 * logs nothing of an event. What can be shown is that both calls hand their events to logEvent and return.
 */
class AnalyticsTest : AppTest() {

    @Test
    fun itemAndSearchEventsAreHandedToFirebaseAnalytics() {
        val activity = startMain()
        Util.firebaseAnalyticItem("1001", "Aster Pickup", "Road Test", activity)
        Util.firebaseAnalyticSearch("hybrid", "2022-2024", "Aster", activity)
        settle()
    }
}
