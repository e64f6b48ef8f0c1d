/*
 * Checks the SelmeMex module against a local ConsentServer. Presenting the UI before
 * initialization rejects, initialize resolves true, and presenting afterwards resolves and starts
 * ParentHomeScreen. Initialize rejects when the server URL points at a closed port.
 */
package com.fentato

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.selmemex.mobilesdk.awaitMain
import com.selmemex.mobilesdk.pointAtClosedPort
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import consentserver.ConsentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelmeMexModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val module = SelmeMexPackage().createNativeModules(ReactApplicationContext(app))
        .single { it.name == "SelmeMex" } as SelmeMexModule
    private val settled = mutableListOf<String>()
    /**
     * This stays null in the test that never starts a server, which is why the stop call is
     * null-safe.
     */
    private var server: ConsentServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    /**
     * Labels each settlement, so one list shows the order across calls.
     */
    private fun promise(label: String) = object : Promise {
        override fun resolve(value: Any?) {
            settled += "$label resolved $value"
        }

        override fun reject(code: String, message: String) {
            settled += "$label rejected $code"
        }
    }

    @Test
    fun initializeResolvesWithTheServerAndTheUiStartsOnlyAfterIt() {
        server = ConsentServer.start()
        module.presentUserInterface(promise("ui"))
        module.initialize(promise("init"))
        // Initialize settles on the main looper, so the looper runs until both the UI rejection
        // and the init result are in.
        awaitMain { settled.size == 2 }
        module.presentUserInterface(promise("ui"))

        assertEquals(
            listOf("ui rejected SelmeMex_PresentUserInterface", "init resolved true", "ui resolved true"),
            settled
        )
        assertEquals(ParentHomeScreen::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun initializeRejectsWhenTheServerCannotBeReached() {
        // pointAtClosedPort rewrites the manifest's server URL meta-data before initialize runs.
        pointAtClosedPort()
        module.initialize(promise("init"))
        awaitMain { settled.isNotEmpty() }

        assertEquals(listOf("init rejected SelmeMex_Initialize"), settled)
    }
}
