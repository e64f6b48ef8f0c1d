/*
 * Runs a full consent round trip against a local ConsentServer. The React module initializes the
 * SDK, then acceptAll and denyAll save choices, and each emitted TC string is decoded to check the
 * publisher purposes, special features and vendor sets it carries. The test also checks the single
 * JS event per user action and that the server stored the first string. Finally, it checks that
 * loadStatus restores every choice from storage once the in-memory choices are cleared.
 */
package com.selmemex.mobilesdk

import android.util.Base64
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.fentato.SelmeMexPackage
import com.selmemex.mobilesdk.encoding.BitReader
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.tcstring.core.TcStringDecoder
import consentserver.ConsentServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ConsentSavingTest {
    private val server = ConsentServer.start()
    private val js = mutableListOf<String>()
    /**
     * Every emitted string, in order: after acceptAll, index 0 is the vendor string and index 1
     * the custom vendor string; index 2 comes from denyAll.
     */
    private val strings = mutableListOf<String?>()
    private val provider = AppState.sdkConfigProvider

    @After
    fun stopServer() {
        server.stop()
    }

    // As ParentHomeScreen's buttons do: the finished user action is reported once saved.
    private val done = object : LRCompletionHandlerCallback {
        override fun invoke(success: Boolean, error: Error?) {
            assertTrue(success)
            SdkCore.emitEvent(LREvent.USER_ACTION_COMPLETE)
        }
    }

    /**
     * The flags match an unpadded, unwrapped, URL-safe Base64 string.
     */
    private fun decoder(tcString: String?) =
        TcStringDecoder(BitReader(Base64.decode(tcString, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))

    @Test
    fun acceptAllAndDenyAllSaveTcStringsThatReadBackAsTheChoices() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        // Each JS call is recorded as its arguments joined by commas.
        context.setJSCallListener { _, _, args -> js += args.joinToString() }
        val module = SelmeMexPackage().createNativeModules(context).single { it.name == "SelmeMex" }
        var ready = false
        (module as com.fentato.SelmeMexModule).initialize(object : Promise {
            override fun resolve(value: Any?) {
                ready = value == true
            }

            // A rejection fails the test at once.
            override fun reject(code: String, message: String) = throw AssertionError(message)
        })
        awaitMain { ready }
        LRPrivacyManager.setConsentStringUpdateCallback(object : LRConsentStringUpdateCallback {
            override fun vendorStringUpdated(s: String?) { strings += s }
            override fun customVendorStringUpdated(s: String?) { strings += s }
            override fun vendorStringUpdateFailed() = throw AssertionError()
            override fun customVendorStringUpdateFailed() = throw AssertionError()
        })

        // acceptAll suspends, so it runs in runBlocking; done then asserts success.
        runBlocking { SdkCore.acceptAll(done, EventOrigin.MANAGER) }
        with(decoder(strings[0])) {
            assertEquals(setOf(1, 2, 3, 4, 5), getPublisherPurposesConsent())
            assertEquals(setOf(1, 2, 3, 4, 5), getPublisherPurposesLegitimateInterests())
            assertEquals(setOf(1, 2), getSpecialFeatureOptIns())
            assertEquals(setOf(1, 2, 8, 25), getVendorConsents())
            assertEquals(setOf(1, 2, 8, 25), getVendorLegitimateInterests())
        }
        // Custom vendors 10001 and 10002 go into the second string by idForTCString.
        assertEquals(setOf(1, 2), decoder(strings[1]).getVendorConsents())
        assertEquals(
            "onUserActionComplete, {\"specialFeatures\":[1,2],\"purposes\":[1,2,3,4,5],\"purposesLegInt\":[1,2,3,4,5]," +
                    "\"vendors\":[1,2,8,25],\"vendorsLegInt\":[1,2,8,25]}",
            js.single()
        )
        // The server's record list for the SDK key must contain the saved vendor string.
        assertTrue(URL("${server.baseUrl}/consents?sdkKey=demo-key").readText().contains(strings[0]!!))

        // The stored strings restore every choice, custom vendors and the publisher's included.
        provider.setChoices(emptySet(), emptySet(), emptySet(), emptySet(), emptySet(), false, false)
        SdkCore.loadStatus()
        // Custom vendors 10001 and 10002 come back in the vendor set beside the IAB ids.
        assertEquals(setOf(1, 2, 8, 25, 10001, 10002), provider.vendorConsents())
        assertEquals(setOf(1, 2, 8, 25, 10001, 10002), provider.vendorLegIntConsents())
        assertTrue(provider.publisherConsentEnabled() && provider.publisherLegIntEnabled())

        runBlocking { SdkCore.denyAll(done, EventOrigin.MANAGER) }
        with(decoder(strings[2])) {
            // The union of the sets is empty only if each set is empty.
            assertEquals(emptySet<Int>(), getVendorConsents() + getVendorLegitimateInterests() + getSpecialFeatureOptIns())
            assertEquals(emptySet<Int>(), getPublisherPurposesConsent() + getPublisherPurposesLegitimateInterests())
        }
        // js.last is the event from denyAll, with every list empty.
        assertEquals(
            "onUserActionComplete, {\"specialFeatures\":[],\"purposes\":[],\"purposesLegInt\":[],\"vendors\":[],\"vendorsLegInt\":[]}",
            js.last()
        )
    }
}
