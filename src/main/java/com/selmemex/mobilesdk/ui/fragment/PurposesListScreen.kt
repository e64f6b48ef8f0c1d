/*
 * Shows the vendor list's purposes, special purposes, features and special features as four lists,
 * and keeps the purpose and special-feature switches in step with the ConsentStorage sets. When
 * the view is created, applyVariables styles and fills the fixed texts. Then setupUi rebuilds the
 * rows, gives each RecyclerView its own SwitchCategoryAdapter kept in adapters, and calls
 * refreshSwitches to copy the stored consents onto the rows. A switch tap writes its set and
 * reports a new acceptance to ParentHomeScreen, and both notify methods, for choices made
 * elsewhere, end in refreshSwitches. Until setupUi has run, the lists are empty and refreshes
 * update no adapter.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.AppState
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.extensions.applyBackgroundColor
import com.selmemex.mobilesdk.extensions.applyFont
import com.selmemex.mobilesdk.extensions.applyTextColor
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.SpecialPurpose
import com.selmemex.mobilesdk.model.SwitchCategory
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.mobilesdk.ui.disclosure.SwitchCategoryAdapter
import com.selmemex.mobilesdk.util.ConsentStorage

/**
 * Root tab 0 of PurposesParentScreen: the vendor list's purposes (96), special purposes (97),
 * features (99) and special features (100) in the language, one list each. Purposes and special
 * features carry a switch bound to their consent set; a name tap opens the item's details.
 */
internal class PurposesListScreen : BaseFragment(), SwitchCategoryAdapter.Listener {

    /**
     * Rows per list kind. The four keys are fixed, so getValue on them cannot throw, and setupUi
     * empties and refills these same lists instead of replacing them.
     */
    private val lists: Map<Int, MutableList<SwitchCategory>> =
        listOf(96, 97, 99, 100).associateWith { mutableListOf<SwitchCategory>() }

    /**
     * setupUi fills this with one adapter per kind; before that, the ?. lookups skip every view
     * update.
     */
    private val adapters: MutableMap<Int, SwitchCategoryAdapter> = mutableMapOf()

    override fun getLayout(): Int = R.layout.lr_privacy_manager_fragment_purposes_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both steps find views with requireView, so they run here, once the view exists.
        applyVariables()
        setupUi()
    }

    /** The adapter reports (position, list kind, id); the callback takes the id first. */
    override fun onItemNameClicked(parentPosition: Int, parentType: Int, childPosition: Int) {
        purposeVendorCallback.onPurposeClicked(childPosition, parentType, parentPosition)
    }

    /**
     * Writes the item's consent set. A newly accepted item is reported to the host, which turns on
     * the vendors claiming it.
     */
    override fun onSwitchItemClicked(parentPosition: Int, parentType: Int, childPosition: Int) {
        // An unknown kind, or a position past the end of its list, gives null and the tap is
        // ignored.
        val item = lists[parentType]?.getOrNull(parentPosition) ?: return
        item.isTurned = !item.isTurned
        if (item.isTurned) {
            // add returns false when the id is already stored, so the host hears only of real
            // changes: turning purpose 3 on while the set already holds 3 reports nothing.
            if (ConsentStorage.consentsFor(parentType).add(item.id)) {
                (activity as? ParentHomeScreen)?.onPurposeAccepted(item.id, parentType)
            }
        } else {
            // Turning a switch off is not reported to the host, and removing an id that is not
            // stored changes nothing.
            ConsentStorage.consentsFor(parentType).remove(item.id)
        }
        adapters[parentType]?.setItems(lists.getValue(parentType))
    }

    /** Re-reads every switch from the consent sets after a purpose changed elsewhere. */
    fun onPurposeAcceptedNotifyPurposeListScreen(purposeId: Int?, listOf: Int?) {
        refreshSwitches()
    }

    /**
     * Turns on the purposes and special features that the accepted vendor (or the publisher, -5)
     * asks consent for, as the vendor list turns on the vendors of an accepted purpose.
     */
    fun onVendorAcceptedNotifyPurposeListScreen(vendorId: Int?) {
        val provider = AppState.sdkConfigProvider
        if (vendorId == -5) {
            // A publisher with no configuration or no purposes adds nothing; the purpose set here
            // is the one ConsentStorage returns for kind 96.
            provider.publisherConfiguration()?.purposes?.let { provider.purposeConsents().addAll(it) }
        } else {
            // No vendor list, or an id missing from it, adds nothing, but the switches are still
            // refreshed.
            provider.vendorList()?.vendorsList?.firstOrNull { it.id == vendorId }?.let { vendor ->
                vendor.purposes?.let { provider.purposeConsents().addAll(it) }
                vendor.specialFeatures?.let { provider.specialFeatureConsents().addAll(it) }
            }
        }
        refreshSwitches()
    }

    private fun refreshSwitches() {
        // Only these two kinds have stored sets and switches; special purposes and features keep
        // isTurned false.
        listOf(96, 100).forEach { type ->
            val consents = ConsentStorage.consentsFor(type)
            // With the purpose set {1, 3} and purposes 1 to 5, only rows 1 and 3 end up on.
            lists.getValue(type).forEach { it.isTurned = consents.contains(it.id) }
            adapters[type]?.setItems(lists.getValue(type))
        }
    }

    private fun applyVariables() {
        val uiConfig = AppState.sdkConfigProvider.uiConfig()
        val font = AppState.sdkConfigProvider.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont
        requireView().findViewById<View>(R.id.pmPlParentLayout).applyBackgroundColor(uiConfig?.backgroundColor)
        requireView().findViewById<TextView>(R.id.pmPlDescriptionTv).apply {
            text = AppState.sdkConfigProvider.localization()?.introDescription ?: ""
            applyTextColor(uiConfig?.paragraphFontColor)
            applyFont(font?.androidRegularFontName)
        }
        val localization = AppState.sdkConfigProvider.localization()
        // Each section title gets its localized string, or an empty text when localization or the
        // string is missing.
        mapOf(
            R.id.pmPlPurposesTitle to localization?.purposes,
            R.id.pmPlSpecialPurposesTitle to localization?.specialPurposeDetailsTitle,
            R.id.pmPlFeaturesTitle to localization?.featureDetailsTitle,
            R.id.pmPlSpecialFeaturesTitle to localization?.specialFeaturesDetailsTitle
        ).forEach { (id, title) ->
            requireView().findViewById<TextView>(id).apply {
                text = title ?: ""
                applyTextColor(uiConfig?.tabTitleFontColor)
                applyFont(font?.androidBoldFontName)
            }
        }
    }

    /** Builds the four lists; an empty one hides its title and list. */
    private fun setupUi() {
        val vendorList = AppState.sdkConfigProvider.vendorList()
        val language = AppState.sdkConfigProvider.language()
        val font = AppState.sdkConfigProvider.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont
        // Clearing first keeps a second setupUi call from duplicating rows.
        lists.values.forEach { it.clear() }
        // With no vendor list, every list stays empty and all four sections are hidden below.
        vendorList?.purposesList?.forEach {
            add(96, it.id, it.getTranslated(language).name, Purpose.Icons.getIconById(it.id))
        }
        vendorList?.specialPurposesList?.forEach {
            add(97, it.id, it.getTranslated(language).name, SpecialPurpose.Icons.getIconById(it.id))
        }
        vendorList?.featuresList?.forEach {
            add(99, it.id, it.getTranslated(language).name, Feature.Icons.getIconById(it.id))
        }
        vendorList?.specialFeaturesList?.forEach {
            add(100, it.id, it.getTranslated(language).name, SpecialFeature.Icons.getIconById(it.id))
        }
        mapOf(
            96 to (R.id.pmPlPurposesTitle to R.id.pmPlPurposesRv),
            97 to (R.id.pmPlSpecialPurposesTitle to R.id.pmPlSpecialPurposesRv),
            99 to (R.id.pmPlFeaturesTitle to R.id.pmPlFeaturesRv),
            100 to (R.id.pmPlSpecialFeaturesTitle to R.id.pmPlSpecialFeaturesRv)
        ).forEach { (type, ids) ->
            val visibility = if (lists.getValue(type).isEmpty()) View.GONE else View.VISIBLE
            // An empty list hides both its title and its RecyclerView; for example, a vendor list
            // without special features hides that section.
            requireView().findViewById<TextView>(ids.first).visibility = visibility
            requireView().findViewById<RecyclerView>(ids.second).apply {
                this.visibility = visibility
                isNestedScrollingEnabled = false
                // Every kind gets an adapter, even an empty, hidden one, and missing font names
                // become empty strings.
                adapter = SwitchCategoryAdapter(
                    this@PurposesListScreen,
                    AppState.sdkConfigProvider.uiConfig()?.paragraphFontColor,
                    localFontRegular = font?.androidRegularFontName ?: "",
                    localFontBold = font?.androidBoldFontName ?: ""
                ).also {
                    adapters[type] = it
                    it.setItems(lists.getValue(type))
                }
            }
        }
        // add creates every row switched off, so this step sets the first switch states from the
        // stored consents.
        refreshSwitches()
    }

    /** Only purposes and special features have a consent set, so only they get a switch. */
    private fun add(type: Int, id: Int, title: String?, icon: Int) {
        lists.getValue(type).add(
            SwitchCategory(
                id = id,
                title = title ?: "",
                icon = icon,
                isTurned = false,
                turnable = type == 96 || type == 100,
                parentType = type
            )
        )
    }
}
