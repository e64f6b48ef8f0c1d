/*
 * Checks how the consent UI opens and closes through ConsentUi: repeated presenting, accept all,
 * deny all, leaving by back, and save and exit. Results are read from the events recorded by the
 * SDK callback, the JSON payloads that onUserActionComplete sends to JavaScript, and the stored
 * vendor consents. There is no setup method, so each test calls initialize and open itself before
 * any event is recorded.
 */
package com.selmemex.mobilesdk.ui

import com.selmemex.mobilesdk.AppState
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.awaitMain
import com.selmemex.mobilesdk.events.LREvent.ACCEPT_ALL_BUTTON_CLICKED
import com.selmemex.mobilesdk.events.LREvent.CMP_UI_SHOWN
import com.selmemex.mobilesdk.events.LREvent.DENY_ALL_BUTTON_CLICKED
import com.selmemex.mobilesdk.events.LREvent.EXIT_BUTTON_CLICKED
import com.selmemex.mobilesdk.events.LREvent.SAVE_AND_EXIT_BUTTON_CLICKED
import com.selmemex.mobilesdk.events.LREvent.TC_LOADED
import com.selmemex.mobilesdk.events.LREvent.USERINTERFACE_ALREADY_PRESENTED
import com.selmemex.mobilesdk.events.LREvent.USER_ACTION_COMPLETE
import com.selmemex.mobilesdk.ui.fragment.PrivacyInformationScreen
import com.selmemex.mobilesdk.ui.fragment.PurposeDetailsScreen
import com.selmemex.mobilesdk.ui.fragment.PurposesListScreen
import com.selmemex.mobilesdk.ui.fragment.VendorsDetailsScreen
import com.selmemex.mobilesdk.ui.fragment.VendorsListScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ParentHomeScreenTest {
    private val ui = ConsentUi()

    @After
    fun close() = ui.close()

    @Test
    fun theUiOpensOnceWhilePresented() {
        ui.initialize()
        ui.open()
        ui.fragment<PrivacyInformationScreen>()
        // A second presentUserInterface while the activity is still up.
        ui.module.presentUserInterface(ui.promise)

        // The three settlements come from initialize, the first open and this second call.
        assertEquals(listOf("resolved true", "resolved true", "resolved true"), ui.settled)
        assertEquals(listOf(CMP_UI_SHOWN, USERINTERFACE_ALREADY_PRESENTED), ui.events)
        // The second call starts no further activity.
        assertNull(shadowOf(ui.app).nextStartedActivity)
    }

    @Test
    fun acceptAllAndDenyAllReachJavaScriptAndClose() {
        ui.initialize()
        ui.open()
        ui.click(R.id.pmHomeAcceptAllButton)
        awaitMain { ui.activity.isFinishing }
        // Destroys the finished activity, so the next open builds a new one from the next started
        // intent.
        ui.close()
        ui.open()
        ui.click(R.id.pmHomeDenyAllButton)
        awaitMain { ui.activity.isFinishing }

        assertEquals(
            listOf(
                CMP_UI_SHOWN, ACCEPT_ALL_BUTTON_CLICKED, USER_ACTION_COMPLETE,
                CMP_UI_SHOWN, DENY_ALL_BUTTON_CLICKED, USER_ACTION_COMPLETE
            ),
            ui.events
        )
        // Accept all lists every purpose, special feature and vendor under both consent and
        // legitimate interest, and deny all leaves every list empty.
        assertEquals(
            listOf(
                """{"specialFeatures":[1,2],"purposes":[1,2,3,4,5],"purposesLegInt":[1,2,3,4,5],"vendors":[1,2,8,25],"vendorsLegInt":[1,2,8,25]}""",
                """{"specialFeatures":[],"purposes":[],"purposesLegInt":[],"vendors":[],"vendorsLegInt":[]}"""
            ),
            ui.payloads
        )
    }

    @Test
    fun backStepsOutOfDetailsThenManagePreferencesThenLeavesWithoutKeepingTheChanges() {
        ui.initialize()
        ui.open()
        ui.click(R.id.pmHomeManagePreferencesButton)
        val purpose = "Create profiles for personalised advertising"
        // Turns the purpose on before leaving, so the reopened screen can show whether the change
        // was kept.
        ui.switchOf(purpose, ui.fragment<PurposesListScreen>().requireView()).performClick()
        ui.tap("Use limited data to select advertising")
        ui.tap("Orchard Media*")
        assertEquals("Orchard Media*", ui.fragment<VendorsDetailsScreen>().requireView()
            .findViewById<android.widget.TextView>(R.id.pmVdNameTv).text.toString())

        ui.back()
        ui.fragment<PurposeDetailsScreen>()
        ui.back()
        ui.fragment<PurposesListScreen>()
        ui.back()
        ui.fragment<PrivacyInformationScreen>()
        // This last back leaves the home screen and finishes the activity.
        ui.back()

        assertTrue(ui.activity.isFinishing)
        // Leaving by back fires no USER_ACTION_COMPLETE, and no payload reaches JavaScript.
        assertEquals(listOf(CMP_UI_SHOWN, EXIT_BUTTON_CLICKED, TC_LOADED), ui.events)
        assertEquals(emptyList<String>(), ui.payloads)
        ui.close()
        ui.open()
        ui.click(R.id.pmHomeManagePreferencesButton)
        // After reopening, the purpose's switch is off again, so the change made before leaving
        // was dropped.
        assertFalse(ui.switchOf(purpose, ui.fragment<PurposesListScreen>().requireView()).isChecked)
    }

    @Test
    fun saveAndExitStoresTheChoicesMadeInManagePreferences() {
        ui.initialize()
        ui.open()
        ui.click(R.id.pmHomeManagePreferencesButton)
        ui.tap("Vendors")
        // Turns on a single vendor before saving.
        ui.switchOf("Lumen Measurement*", ui.fragment<VendorsListScreen>().requireView()).performClick()
        ui.click(R.id.pmHomeSaveAndExitButton)
        awaitMain { ui.activity.isFinishing }

        assertEquals(listOf(CMP_UI_SHOWN, SAVE_AND_EXIT_BUTTON_CLICKED, USER_ACTION_COMPLETE), ui.events)
        assertEquals(
            listOf("""{"specialFeatures":[2],"purposes":[1],"purposesLegInt":[],"vendors":[8],"vendorsLegInt":[]}"""),
            ui.payloads
        )
        assertEquals(setOf(8), AppState.sdkConfigProvider.vendorConsents())
    }
}
