/*
 * Tests SDK startup against a local ConsentServer. It covers the events fired on initialize, the
 * consent wall event asked for only while no consent is stored, the sync that sends a stored
 * choice, and the resend of unsent records kept in DatabaseStore. Each test initializes through
 * LRPrivacyManager and reads back what the server recorded for the SDK key.
 */
package com.selmemex.mobilesdk

import android.os.Looper
import com.selmemex.mobilesdk.database.DatabaseStore
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.events.LRPrivacyManagerCallback
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.model.EventOrigin
import consentserver.ConsentServer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartupAndSyncTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = ConsentServer.start()
    private val events = mutableListOf<LREvent>()
    /**
     * Counts successful completions. initialize and acceptAll share the callback, so both raise
     * the count.
     */
    private var ready = 0

    @After
    fun stopServer() {
        server.stop()
    }

    private val callback = object : LRCompletionHandlerCallback {
        override fun invoke(success: Boolean, error: Error?) {
            assertTrue(error?.message, success)
            ready++
        }
    }

    private fun initialize() {
        LRPrivacyManager.setLRPrivacyManagerCallback(object : LRPrivacyManagerCallback {
            override fun eventFired(event: LREvent) {
                events += event
            }

            override fun didReceiveError(error: Error) = throw AssertionError(error.message)
        })
        // Comparing with the count taken before the call waits for this initialize, not an earlier
        // completion.
        val before = ready
        LRPrivacyManager.initialize(app, callback)
        awaitMain { ready > before }
    }

    private fun records() = Json.parseToJsonElement(URL("${server.baseUrl}/consents?sdkKey=demo-key").readText())
        .jsonArray.map { it.jsonObject }

    private fun JsonObject.consentString() = get("consentString")?.jsonPrimitive?.content

    @Test
    fun consentWallIsAskedForAfterTheWaitOnlyWhileNoConsentIsStored() {
        initialize()
        assertEquals(listOf(LREvent.LOADING, LREvent.LOADED, LREvent.TC_LOADED), events)
        // Advances the main looper's clock by 15 seconds so that delayed work, such as the wall
        // check, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertEquals(LREvent.SHOULD_PRESENT_CONSENT_WALL, events.last())

        runBlocking { SdkCore.acceptAll(callback, EventOrigin.MANAGER) }
        events.clear()
        // Initializing again after acceptAll has stored a choice must not ask for the wall.
        initialize()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertFalse(events.contains(LREvent.SHOULD_PRESENT_CONSENT_WALL))
    }

    @Test
    fun withAStoredChoiceTheSyncSendsItAndThenTheParameterMapTheServerAsksFor() {
        initialize()
        runBlocking { SdkCore.acceptAll(callback, EventOrigin.MANAGER) }
        initialize()
        // Waits until the server holds three records, since the checks below read all of them.
        awaitMain { records().size == 3 }

        val stored = SdkCore.storedTcString()
        assertTrue(records().all { it.consentString() == stored })
        assertEquals(1, records().count { it["parameters"] is JsonObject })
    }

    @Test
    fun withoutAChoiceTheSyncResendsTheUnsentRecordsThatHaveNotExpired() {
        val store = DatabaseStore(app)
        runBlocking { store.saveUnsentConsent("""{"sdkKey":"demo-key","consentString":"unsent"}""") }
        // This row is inserted directly with created_at 0, which makes it the expired one.
        store.writableDatabase.execSQL(
            "INSERT INTO unsent_consents (record, created_at) VALUES (?, ?)",
            arrayOf<Any>("""{"sdkKey":"demo-key","consentString":"expired"}""", 0L)
        )
        initialize()

        // Only the unexpired record reaches the server, sent with a parameters map whose os is
        // android.
        val record = records().single()
        assertEquals("unsent", record.consentString())
        assertEquals("android", record["parameters"]!!.jsonObject["os"]!!.jsonPrimitive.content)
        // Both rows are gone afterwards, the expired one included.
        assertEquals(emptyList<Pair<Long, String>>(), runBlocking { store.unsentConsents() })
        store.close()
    }
}
