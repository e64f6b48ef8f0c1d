/*
 * Drives the consent screens through ConsentUi in Robolectric. Each test opens ParentHomeScreen
 * through the React Native module, taps shown texts or clicks views by id, then checks what the
 * screens show and what the SDK config provider holds. JUnit makes a new instance per test, so
 * each test gets its own ConsentUi and server. AppState is reached statically and outlives a test,
 * so a test that swaps its loaded configuration puts it back.
 */
package com.selmemex.mobilesdk.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.selmemex.mobilesdk.AppState
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.awaitMain
import com.selmemex.mobilesdk.ui.fragment.ManagePreferencesScreen
import com.selmemex.mobilesdk.ui.fragment.PrivacyInformationScreen
import com.selmemex.mobilesdk.ui.fragment.PurposeDetailsScreen
import com.selmemex.mobilesdk.ui.fragment.PurposesListScreen
import com.selmemex.mobilesdk.ui.fragment.VendorsDetailsScreen
import com.selmemex.mobilesdk.ui.fragment.VendorsListScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * A 2000dp-tall screen, which the phone test below overrides with a phone size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ConsentScreensTest {
    private val ui = ConsentUi()

    @Before
    fun open() {
        // initialize waits for the module's initialize promise to settle and installs the event
        // callback before open calls presentUserInterface.
        ui.initialize()
        ui.open()
    }

    @After
    fun close() = ui.close()

    private fun texts(view: View) = ui.texts(view)

    /** Each list under [root] has a laid-out row for every item. */
    private fun assertEveryRowLaidOut(root: View, vararg lists: Int) = lists.forEach {
        val list = root.findViewById<RecyclerView>(it)
        // RecyclerView adds child views only for laid-out rows, so childCount equals itemCount
        // only when no row was left out.
        assertEquals(list.adapter!!.itemCount, list.childCount)
    }

    @Test
    fun privacyInformationListsTheTopicsAndAPurposeTapOpensItsDetails() {
        val info = ui.fragment<PrivacyInformationScreen>().requireView()
        // The topics for the language in order, the first expanded as configured, then the audit id.
        assertEquals(
            listOf(
                "We and our partners value your privacy",
                "We use cookies and similar technologies on this app. With your consent, we and our partners " +
                    "store and read information on your device.",
                "Your privacy",
                "We store and read information on your device to run this app and show ads.\n\n" +
                    "You can change your choices at any time in the settings.",
                "What we use your data for", "Your choices", "Your audit ID"
            ),
            texts(info)
        )
        // Expands that topic so the purpose inside it can be tapped to open its details.
        ui.tap("What we use your data for")
        ui.tap("Use limited data to select advertising")

        val details = texts(ui.fragment<PurposeDetailsScreen>().requireView())
        assertEquals(listOf("Purpose", "Use limited data to select advertising"), details.take(2))
        assertTrue(details.containsAll(listOf("Orchard Media*", "Demo Partner One", "Northwind Ads*")))
        // The purpose details open inside ManagePreferencesScreen, which is shown too.
        assertTrue(ui.fragment<ManagePreferencesScreen>().isVisible)
    }

    @Test
    fun tabsSwitchThePagesSlideTheIndicatorAndReturnEachSideToItsList() {
        ui.click(R.id.pmHomeManagePreferencesButton)
        val manage = ui.fragment<ManagePreferencesScreen>().requireView()
        val pager = manage.findViewById<ViewPager>(R.id.vpManagePreferences)
        ui.tap("Vendors")
        ui.tap("Northwind Ads*")
        ui.fragment<VendorsDetailsScreen>()
        // Moves the main looper clock on 200 ms so delayed work of the tab switch runs before the
        // pager and indicator positions are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(1, pager.currentItem)
        // The indicator sits at the x of the vendors tab.
        assertEquals(manage.findViewById<View>(R.id.pmVendorTab).x, manage.findViewById<View>(R.id.pmTabIndicator).x)

        // Tapping the vendors tab again takes that side from the vendor details back to its list.
        ui.tap("Vendors")
        ui.fragment<VendorsListScreen>()
        ui.tap("Purposes")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(0, pager.currentItem)
        // Back on the first page, the indicator returns to x 0.
        assertEquals(0f, manage.findViewById<View>(R.id.pmTabIndicator).x)
        ui.fragment<PurposesListScreen>()
    }

    @Test
    fun aPurposeConsentSwitchWritesThePurposeSetAndTurnsOnItsVendors() {
        ui.click(R.id.pmHomeManagePreferencesButton)
        ui.tap("Create profiles for personalised advertising")
        // Clicks the consent switch on the details screen, then idles so the change reaches the
        // provider and the other page.
        ui.fragment<PurposeDetailsScreen>().requireView().findViewById<SwitchCompat>(R.id.swConsent).performClick()
        ui.idle()

        assertEquals(setOf(3), AppState.sdkConfigProvider.purposeConsents())
        // The vendors page is found without switching tabs. Only vendor ids 1 and 25 are stored,
        // although the publisher row is shown checked as well.
        val vendors = ui.fragment<VendorsListScreen>().requireView()
        assertEquals(
            listOf(true, true, false, false, true),
            listOf("Demo Publisher", "Northwind Ads*", "Lumen Measurement*", "Bluebird Analytics*", "Orchard Media*")
                .map { ui.switchOf(it, vendors).isChecked }
        )
        assertEquals(setOf(1, 25), AppState.sdkConfigProvider.vendorConsents())
        ui.back()
        // Back on the purposes list, the same purpose's row switch shows the new consent.
        assertTrue(ui.switchOf("Create profiles for personalised advertising", ui.fragment<PurposesListScreen>().requireView()).isChecked)
    }

    @Test
    fun backAcrossDetailDepthsShowsWhatEachDepthShowedOnBothSides() {
        val consent = "Purposes requiring your consent"
        val (selecting, profiles) = "Use limited data to select advertising" to "Create profiles for personalised advertising"
        fun vendorDetails() = ui.fragment<VendorsDetailsScreen>().requireView()
        fun vendorShown() = vendorDetails().findViewById<TextView>(R.id.pmVdNameTv).text.toString()
        ui.click(R.id.pmHomeManagePreferencesButton)
        // Purposes side: a purpose, a vendor, back, another vendor and one of its purposes, back twice.
        ui.tap(selecting)
        ui.tap("Orchard Media*")
        ui.back()
        ui.tap("Northwind Ads*")
        ui.tap(consent)
        ui.tap(profiles)
        ui.back()
        // After backing out of the second purpose, the vendor details show the vendor opened just
        // before it.
        assertEquals("Northwind Ads*", vendorShown())
        ui.back()
        // Index 1 is the purpose title, after the "Purpose" heading.
        assertEquals(selecting, texts(ui.fragment<PurposeDetailsScreen>().requireView())[1])

        // Vendors side: a vendor, a purpose, back, another purpose and one of its vendors, back twice.
        ui.back()
        ui.tap("Vendors")
        ui.tap("Northwind Ads*")
        // Passing the vendor details as root limits the search to that screen, so the same text
        // shown elsewhere in the window is not tapped instead.
        ui.tap(consent, vendorDetails())
        ui.tap("Store and/or access information on a device", vendorDetails())
        ui.back()
        ui.tap(profiles, vendorDetails())
        ui.tap("Orchard Media*", ui.fragment<PurposeDetailsScreen>().requireView())
        ui.back()
        ui.back()
        // Two backs from the second vendor's details land on Northwind Ads* again, not on the
        // first vendor or the list.
        assertEquals("Northwind Ads*", vendorShown())
    }

    @Test
    fun consentToAllWithNoPublisherConfigurationSetsThePublisherConsent() {
        val provider = AppState.sdkConfigProvider
        // Kept so the finally block can reload the provider with it.
        val configuration = provider.configuration()
        // As the vendor list shows it, a missing publisher configuration counts as enabled.
        provider.setLoaded(configuration?.copy(consentDataConfig = null), provider.vendorList())
        // The finally block restores the configuration even when an assertion fails, because later
        // tests read the same provider.
        try {
            ui.click(R.id.pmHomeManagePreferencesButton)
            ui.tap("Vendors")
            ui.click(R.id.pmVlConsentAllTv)
            // The publisher's consent is reported by publisherConsentEnabled, not kept as an entry
            // among the vendor consents.
            assertTrue(provider.publisherConsentEnabled())
            assertFalse(-5 in provider.vendorConsents())
        } finally {
            provider.setLoaded(configuration, provider.vendorList())
        }
    }

    /**
     * A phone-sized screen with Robolectric's native graphics, so lists are measured with a height
     * where not every row fits at once.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun onAPhoneThePurposeListsAndVendorDetailsShowEveryRowAndTheDisclosuresFromTheServer() {
        ui.click(R.id.pmHomeManagePreferencesButton)
        assertEveryRowLaidOut(
            ui.fragment<PurposesListScreen>().requireView(),
            R.id.pmPlPurposesRv, R.id.pmPlSpecialPurposesRv, R.id.pmPlFeaturesRv, R.id.pmPlSpecialFeaturesRv
        )
        ui.tap("Vendors")
        ui.tap("Northwind Ads*")
        val details = ui.fragment<VendorsDetailsScreen>().requireView()
        ui.tap("Device storage")
        // The disclosure list shows up after the tap, so this waits until it is shown, then idles
        // for its layout.
        awaitMain { details.findViewById<View>(R.id.rvVdDisclosure).isShown }
        ui.idle()
        assertEveryRowLaidOut(details, R.id.rvVdDisclosure)
        // Expands the three purpose sections of the vendor so their lists get laid out.
        listOf("Purposes requiring your consent", "Purposes based on legitimate interest", "Features used")
            .forEach { ui.tap(it) }
        assertEveryRowLaidOut(details, R.id.pmVdFirstRv, R.id.pmVdSecondRv, R.id.pmVdThirdRv)

        val texts = texts(details)
        // The vendor name is the second text after the "Vendor" label.
        assertEquals("Northwind Ads*", texts[texts.indexOf("Vendor") + 2])
        assertTrue(texts.containsAll(listOf(
            "Store and/or access information on a device", "Create profiles for personalised advertising",
            "Ensure security, prevent and detect fraud, and fix errors", "Use limited data to select advertising",
            "Match and combine data from other sources", "Use precise geolocation data",
            "Identifier: nw_uid", "Type: Cookie", "Maximum storage duration: 365 days", "Identifier: nw_session"
        )))
    }
}
