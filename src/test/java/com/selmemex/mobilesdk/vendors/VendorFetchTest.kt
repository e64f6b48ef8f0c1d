/*
 * Runs under Robolectric and checks what the vendor fetchers do when the network fails. The first
 * test points VendorListFetcher and DisclosureFetcher at an HTTP error and at a refused
 * connection, and expects null and one error log per call. The second starts the local
 * ConsentServer and initializes the SDK against it. It then fetches vendor 1's disclosures once,
 * stops the server and fetches again, expecting the same list both times.
 */
package com.selmemex.mobilesdk.vendors

import android.util.Log
import com.selmemex.mobilesdk.AppState
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.SdkCore
import com.selmemex.mobilesdk.awaitMain
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.LRVendorDisclosuresCallback
import com.selmemex.mobilesdk.network.IabRetrofitClient
import consentserver.ConsentServer
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class VendorFetchTest {

    @Test
    fun fetchersGiveNullAndLogAnErrorWhenTheServerFailsOrCannotBeReached() {
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there, so connections to it are refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        MockWebServer().use { web ->
            web.enqueue(MockResponse().setResponseCode(500))
            // Queued responses are served one per request in order, so the vendor list request
            // gets 500 and the disclosure request gets 404.
            web.enqueue(MockResponse().setResponseCode(404))
            val failing = IabRetrofitClient(web.url("/").toString(), 5L)
            val unreachable = IabRetrofitClient("http://127.0.0.1:$closedPort/", 5L)
            runBlocking {
                assertNull(VendorListFetcher(failing).fetchVendorList())
                assertNull(DisclosureFetcher().fetch(failing, web.url("/disclosures/1.json").toString()))
                assertNull(VendorListFetcher(unreachable).fetchVendorList())
                assertNull(DisclosureFetcher().fetch(unreachable, "http://127.0.0.1:$closedPort/disclosures/1.json"))
            }
        }
        // Counts the error logs whose tag ends in Fetcher; four means one for each failed call
        // above.
        assertEquals(4, ShadowLog.getLogs().count { it.type == Log.ERROR && it.tag.endsWith("Fetcher") })
    }

    @Test
    fun disclosuresComeFromTheDatabaseWhenTheServerIsGone() {
        val server = ConsentServer.start()
        var ready = false
        LRPrivacyManager.initialize(RuntimeEnvironment.getApplication(), object : LRCompletionHandlerCallback {
            override fun invoke(success: Boolean, error: Error?) {
                ready = success
            }
        })
        awaitMain { ready }
        val vendor = AppState.sdkConfigProvider.vendorList()!!.vendorsList!!.first { it.id == 1 }
        val received = mutableListOf<List<Disclosure>>()
        val callback = object : LRVendorDisclosuresCallback {
            override fun invoke(disclosures: List<Disclosure>) {
                received += disclosures
            }
        }

        vendor.getDisclosures(callback)
        // Also waiting until the database holds vendor 1's disclosures makes sure they are stored
        // before the server is stopped.
        awaitMain { received.size == 1 && runBlocking { SdkCore.databaseStore!!.loadDisclosures(1) } != null }
        server.stop()
        vendor.getDisclosures(callback)
        awaitMain { received.size == 2 }

        assertEquals(listOf("nw_uid", "nw_session"), received[0].take(2).map { it.identifier })
        assertEquals(received[0], received[1])
    }
}
