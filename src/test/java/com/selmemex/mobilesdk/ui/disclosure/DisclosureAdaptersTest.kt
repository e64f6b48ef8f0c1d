/*
 * Exercises three RecyclerView adapters of the consent screens directly, without the SDK.
 * DisclosureAdapter is checked binding and recycling disclosure rows, and PurposeDetailsAdapter
 * hiding and showing one of two vendor lists. VendorListAdapter is checked routing taps in
 * laid-out rows to its listeners. The activity only supplies a context and a window.
 */
package com.selmemex.mobilesdk.ui.disclosure

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.DisclosureType
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.presentation.disclosure.listeners.ConsentSwitchListener
import com.selmemex.mobilesdk.presentation.disclosure.listeners.LegIntSwitchListener
import com.selmemex.mobilesdk.presentation.disclosure.listeners.ShowHideListener
import com.selmemex.mobilesdk.presentation.disclosure.listeners.VendorClickListener
import com.selmemex.mobilesdk.views.disclosure.listeners.VendorActionListener
import com.selmemex.mobilesdk.views.disclosure.listeners.VendorSwitchListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DisclosureAdaptersTest {

    /**
     * Built per test instance, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun disclosureRowsHideMissingValuesAndShowTheStoragePeriod() {
        val lang = LangLocalization(
            identifier = "Name", type = "Type", maxAgeSeconds = "Duration", domain = "Host",
            purposes = "Purposes"
        )
        // Only the localization labels matter here, and each row reads label, colon, value.
        val adapter = DisclosureAdapter(null, "", "", null, lang, "en")
        // The first disclosure has an empty identifier, a negative duration and no domain. The
        // second has every value and one purpose.
        adapter.setDisclosures(
            listOf(
                Disclosure(identifier = "", maxAgeSeconds = -1, domain = null),
                Disclosure("uid", DisclosureType.COOKIE, 90000, "example.org", listOf(1))
            )
        )
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        val rows = listOf(
            holder.identifierView, holder.storageTypeView, holder.maxStorageDurationView,
            holder.hostView
        )
        val title = holder.expandableTitle.findViewById<TextView>(R.id.tvExpandTitle)

        adapter.onBindViewHolder(holder, 0)
        // Missing values hide their rows instead of showing a bare label, and with no purposes the
        // title hides too.
        assertEquals(List(4) { View.GONE }, rows.map { it.visibility })
        assertEquals(View.GONE, title.visibility)

        // The same holder again, as when recycled: every row comes back.
        adapter.onBindViewHolder(holder, 1)
        // 90000 seconds is 25 hours, shown as one day and one hour.
        assertEquals(
            listOf("Name: uid", "Type: Cookie", "Duration: 1 day 1 hour", "Host: example.org"),
            rows.map { it.text.toString() }
        )
        assertEquals(List(4) { View.VISIBLE }, rows.map { it.visibility })
        assertEquals("Purposes", title.text.toString())
        // The purposes list starts closed, and a tap on its title opens it with its one purpose.
        assertEquals(View.GONE, holder.purposesGroup.visibility)
        holder.expandableTitle.performClick()
        assertEquals(View.VISIBLE, holder.purposesGroup.visibility)
        assertEquals(1, holder.purposesGroup.adapter?.itemCount)

        // Recycled again for a disclosure without purposes: the open list goes, and stays shut.
        adapter.onBindViewHolder(holder, 0)
        // Binding a disclosure without purposes closes the list the previous bind opened.
        assertEquals(View.GONE, holder.purposesGroup.visibility)
        holder.expandableTitle.performClick()
        // With no purposes, the title tap leaves the list closed.
        assertEquals(View.GONE, holder.purposesGroup.visibility)
    }

    @Test
    fun toggleListHidesAndShowsOnlyThatListsRows() {
        // Both lists hold a publisher and a vendor row equal in value, as PurposeDetailsScreen
        // builds them when the same vendor claims consent and legitimate interest.
        fun vendor() = VendorAdapterItem(id = 7, title = "Vendor", isTurned = true, listOf = 6)
        // Each row's listOf is what getItemViewType returns. The full order is
        // 1,2,3,4,5,6,3,4,8,6,7, with the first list at positions 3-5 and the second at 7-9.
        val first = mutableListOf(
            VendorAdapterItem(title = "Pub", listOf = 4), VendorAdapterItem(listOf = 5), vendor()
        )
        val second = mutableListOf(
            VendorAdapterItem(title = "Pub", listOf = 4), VendorAdapterItem(listOf = 8), vendor()
        )
        val rows = (listOf(
            VendorAdapterItem(listOf = 1), VendorAdapterItem(listOf = 2),
            VendorAdapterItem(id = 1, listOf = 3)
        ) + first + VendorAdapterItem(id = 2, listOf = 3) + second +
                VendorAdapterItem(listOf = 7)).toMutableList()
        // A no-op for every interface, since only the row order is checked.
        val listener = object : ShowHideListener, ConsentSwitchListener, VendorClickListener,
            LegIntSwitchListener {
            override fun onShowHideList(listIndex: Int) {}
            override fun onBackClick() {}
            override fun onConsentStateChanged(isChecked: Boolean) {}
            override fun onPublisherClick(listOf: Int, pos: Int) {}
            override fun onItemNameClicked(listOf: Int, pos: Int) {}
            override fun onLegIntStateChanged(isChecked: Boolean) {}
        }
        val adapter = PurposeDetailsAdapter(
            itemId = 1, type = 96, title = "", name = "", tvDesc = "", tvDescLegal = "",
            mContext = activity, localization = null, config = null, data = rows,
            listener = listener, consentSwitchListener = listener, vendorListener = listener,
            legIntSwitchListener = listener, regularCustomFont = null, semiBoldCustomFont = null,
            isConsentSwitchVisible = true, isLegIntSwitchVisible = true,
            isConsentSwitchChecked = false, isLegIntSwitchChecked = false,
            isPurposeLocked = false, isLegIntLocked = false
        )
        // submitItems gives the adapter the full row order before any list is hidden.
        adapter.submitItems(rows)
        fun kinds() = (0 until adapter.itemCount).map { adapter.getItemViewType(it) }

        // The indexes PurposeDetailsScreen passes: where the first list starts, where the second
        // ends.
        adapter.toggleList(first, false, 3)
        // The first list's three rows are removed, while the equal Pub and vendor rows of the
        // second list stay.
        assertEquals(listOf(1, 2, 3, 3, 4, 8, 6, 7), kinds())
        adapter.toggleList(second, false, 10)
        // With both lists hidden, only the header rows and the closing row remain.
        assertEquals(listOf(1, 2, 3, 3, 7), kinds())
        adapter.toggleList(first, true, 3)
        // Showing the first list puts its rows back after position 2, while the second stays
        // hidden.
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 3, 7), kinds())
        adapter.toggleList(second, true, 10)
        // With both lists shown again, the order matches the rows given at the start.
        assertEquals(rows.map { it.listOf }, kinds())
    }

    @Test
    fun vendorListPassesTapsToItsListeners() {
        val calls = mutableListOf<String>()
        val listener = object : VendorActionListener, VendorSwitchListener {
            override fun onItemNameClicked(vendorId: Int, position: Int) {
                calls += "name $vendorId at $position"
            }
            override fun onPublisherClick(position: Int) {
                calls += "publisher at $position"
            }
            override fun onConsentClick(isTurned: Boolean) {
                calls += "all $isTurned"
            }
            override fun onPublisherSwitchClick() {
                calls += "publisher switch"
            }
            override fun onSwitchClicked(adapterPosition: Int) {
                calls += "switch $adapterPosition"
            }
        }
        // An intro row (type 1), the publisher (type 2), two vendors (type 3) and a consent-all
        // row (type 4).
        val rows = mutableListOf(
            VendorAdapterItem(9999, "Intro", false, 1, false, false),
            VendorAdapterItem(-5, "", false, 2, true, false),
            VendorAdapterItem(42, "Custom", true, 3, true, false),
            VendorAdapterItem(7, "Listed", false, 3, false, false),
            VendorAdapterItem(9999, "", false, 4, false, false)
        )
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        list.adapter = VendorListAdapter(activity, rows, listener, listener, "", UiConfig())
        // An exact 4000 px height lays out every row, so findViewHolderForAdapterPosition finds
        // each one.
        list.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, 1080, 4000)
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

        row(3).findViewById<View>(R.id.swItem).performClick()
        row(2).findViewById<View>(R.id.tvItemName).performClick()
        row(1).findViewById<View>(R.id.swItem).performClick()
        row(1).findViewById<View>(R.id.tvItemName).performClick()
        row(4).findViewById<View>(R.id.pmVlConsentAllTv).performClick()
        // A vendor switch passes its adapter position and a vendor name passes the vendor id with
        // its position. The publisher's switch passes nothing, its name passes its position, and
        // the consent-all tap passes true here.
        assertEquals(
            listOf("switch 3", "name 42 at 2", "publisher switch", "publisher at 1", "all true"),
            calls
        )
        // Vendors not marked custom carry the asterisk.
        assertEquals("Listed*", row(3).findViewById<TextView>(R.id.tvItemName).text.toString())
    }
}
