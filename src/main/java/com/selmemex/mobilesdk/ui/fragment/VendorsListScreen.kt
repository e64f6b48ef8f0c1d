/*
 * Shows the consent screen's vendor list: a description row, a publisher row, one row per named
 * vendor and a closing buttons row, all built from AppState.sdkConfigProvider. onViewCreated first
 * creates the VendorListAdapter and then fills vendorsList, the same list the adapter was given.
 * Every switch callback changes that list in place, writes the new state into the provider's
 * vendor consent set or publisher consent, and then asks the adapter to redraw. Acceptances are
 * passed up to the hosting ParentHomeScreen, and the host pushes outside changes back through the
 * two public notify methods.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.AppState
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.extensions.applyText
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.mobilesdk.ui.disclosure.VendorListAdapter
import com.selmemex.mobilesdk.views.disclosure.listeners.VendorActionListener
import com.selmemex.mobilesdk.views.disclosure.listeners.VendorSwitchListener
import com.selmemex.mobilesdk.util.SortComparators

internal class VendorsListScreen : BaseFragment(), VendorActionListener, VendorSwitchListener {
    override fun getLayout() = R.layout.lr_privacy_manager_fragment_vendors_list
    /**
     * Stays null when there is no context or no uiConfig, so every use goes through a safe call.
     */
    private var vendorsAdapter: VendorListAdapter? = null
    /**
     * The adapter is built with this same list, and the callbacks below index into it by adapter
     * position, so its order must match what the adapter draws.
     */
    private var vendorsList: MutableList<VendorAdapterItem> = mutableListOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before setAdapterData, which binds vendorsAdapter to the RecyclerView; the
        // other order would bind a null adapter.
        applyVariables()
        setAdapterData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun applyVariables() {
        val ctx = context ?: return
        (AppState.sdkConfigProvider.uiConfig())?.run {
            backgroundColor?.let {
                // A null or blank colour leaves the layout's own background; any other value goes
                // to Color.parseColor, which throws on a string it cannot parse.
                if (it.isNotBlank()) requireView().findViewById<LinearLayout>(R.id.pmVlParentLayout)
                    .setBackgroundColor(Color.parseColor(it))
            }
            vendorsAdapter = VendorListAdapter(
                ctx,
                vendorsList,
                this@VendorsListScreen,
                this@VendorsListScreen,
                (AppState.sdkConfigProvider.configuration()
                    ?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: ""),
                AppState.sdkConfigProvider.uiConfig()!!
            )
        }
    }

    /**@param vendorId the id of the vendor which was accepted */
    private fun handleUIWhenVendorAccepted(vendorId: Int) {
        (activity as? ParentHomeScreen)?.onVendorAccepted(vendorId)
    }

    /**
     * Rows are appended in a fixed order (description, publisher, vendors, buttons), so the
     * publisher row always sits at index 1, which onPublisherSwitchClick depends on.
     */
    private fun setAdapterData() {
        requireView().findViewById<RecyclerView>(R.id.pmVlRecyclerView).run {
            setItemViewCacheSize(20)
            setHasFixedSize(true)
            adapter = vendorsAdapter
        }
        vendorsList.clear()

        var allVendors: MutableList<Vendor>? = null
        // sortedBy puts vendors with a null name first; the loop below then drops them.
        allVendors = AppState.sdkConfigProvider.vendorList()?.vendorsList?.
        sortedBy { it.name }?.toMutableList()

        // Description row (type 1)
        vendorsList.add(
            VendorAdapterItem(
                9999,
                AppState.sdkConfigProvider.localization()?.vendorsTabDescription,
                false,
                1,
                false,
                false
            )
        )
        // A missing publisher configuration counts as enabled, so the publisher row is visible by
        // default.
        var publisherSectionVisibility = AppState.sdkConfigProvider.publisherConfiguration()?.enabled ?: true
        // Publisher row (type 2), id -5 stands for the publisher
        vendorsList.add(
            VendorAdapterItem(
                -5,
                "",
                AppState.sdkConfigProvider.publisherConsentEnabled(),
                2,
                publisherSectionVisibility,
                AppState.sdkConfigProvider.publisherLegIntEnabled()
            )
        )

        allVendors?.let {
            // sortedWith is stable, so vendorOrder decides the final order and vendors it
            // ties keep the name order from the earlier sortedBy.
            for (vendor in it.sortedWith(SortComparators.vendorOrder)) {
                val vendorName = vendor?.name ?: continue
                // Vendor row (type 3)
                vendorsList.add(
                    VendorAdapterItem(
                        vendor.id, vendorName, AppState.sdkConfigProvider.vendorConsents()
                            .contains(vendor.id), 3, vendor.isCustom(),
                        AppState.sdkConfigProvider.isVendorLegIntAccepted(vendor)
                    )
                )
            }
        }
        // Buttons row (type 4)
        vendorsList.add(
            VendorAdapterItem(
                9999,
                "",
                false,
                4,
                false,
                false
            )
        )
        // The adapter gets the rebuilt list and a full redraw, since the rows were cleared and
        // re-added.
        vendorsAdapter?.apply {
            updateList(vendorsList)
            notifyDataSetChanged()
        }
    }


    /**
     * Sets isTurned on every row, description and buttons rows included, but changes consent only
     * for publisher and vendor rows.
     */
    override fun onConsentClick(isTurned: Boolean) {
        for (vendorBean in vendorsList) {
            vendorBean.isTurned = isTurned
            if (vendorBean.listOf == 2 ||
                vendorBean.listOf == 3
            ) {

                // Handle Publishers Switch Click: as for its row, no publisher configuration
                // counts as enabled.
                if (vendorBean.id == -5
                    && AppState.sdkConfigProvider.publisherConfiguration()?.enabled ?: true
                ) {
                    AppState.sdkConfigProvider.setPublisherConsent(vendorBean.isTurned == true)
                    if (AppState.sdkConfigProvider.publisherConsentEnabled()) {
                        handleUIWhenVendorAccepted(-5)
                    }
                    // The publisher row skips the vendor-consent branch only when the publisher is
                    // enabled.
                    continue
                }

                // Handle Vendors Switch Click
                val vendorId: Int =vendorBean.id ?: 9999
                // Adding only when the id is missing means the host is told about each newly
                // accepted vendor once; ids already present are left alone.
                if (isTurned) {
                    if (!AppState.sdkConfigProvider.vendorConsents().contains(vendorBean.id)) {
                        AppState.sdkConfigProvider.vendorConsents().add(vendorId)
                        handleUIWhenVendorAccepted(vendorId)
                    }
                } else if (AppState.sdkConfigProvider.vendorConsents()
                        .contains(vendorBean.id)
                ) AppState.sdkConfigProvider.vendorConsents().remove(vendorBean.id)
            }
        }
        // One full redraw after the loop, because every row may have changed.
        vendorsAdapter?.updateList(vendorsList)
        vendorsAdapter?.notifyDataSetChanged()
    }

    override fun onItemNameClicked(vendorId: Int, position: Int) {
        purposeVendorCallback.onItemSelected(vendorId,position)
    }

    override fun onPublisherClick(position: Int) {
        purposeVendorCallback.onItemSelected(-5,position)
    }

    /**
     * Precondition: the row at index 1 is the publisher row and its isTurned is non-null, or the
     * !! throws.
     */
    override fun onPublisherSwitchClick() {
        // The publisher row is always at position 1
        vendorsList[1].isTurned = !vendorsList[1].isTurned!!
        AppState.sdkConfigProvider.setPublisherConsent(vendorsList[1].isTurned==true)
        if (AppState.sdkConfigProvider.publisherConsentEnabled()) handleUIWhenVendorAccepted(-5)
        vendorsAdapter?.updateList(vendorsList)
        vendorsAdapter?.notifyItemChanged(1)
    }

    /**
     * Flips one row's switch; a row whose isTurned is null returns here without touching consents
     * or the label. For example, turning on a vendor row at position 3 sets it to true, adds the
     * vendor id to vendorConsents if absent, notifies the host and refreshes the label.
     */
    override fun onSwitchClicked(adapterPosition: Int) {
        vendorsList[adapterPosition].isTurned?.let {
            vendorsList[adapterPosition].isTurned = !it
            vendorsAdapter?.notifyItemChanged(adapterPosition)
        } ?: return

        if (vendorsList[adapterPosition].listOf == 2
            || vendorsList[adapterPosition].listOf == 3
        ) {

            // Handle Vendors Switch Click
            val vendorId: Int = vendorsList[adapterPosition].id ?: 9999
            // Reads the value just flipped above, so the consent set follows the new switch state.
            val turned:Boolean=vendorsList[adapterPosition].isTurned==true
            if (turned) {
                if (!AppState.sdkConfigProvider.vendorConsents().contains(vendorsList[adapterPosition].id)) {
                    AppState.sdkConfigProvider.vendorConsents().add(vendorId)
                    handleUIWhenVendorAccepted(vendorId)
                }
            } else if (AppState.sdkConfigProvider.vendorConsents().contains(vendorsList[adapterPosition].id)) {
                AppState.sdkConfigProvider.vendorConsents().remove(vendorsList[adapterPosition].id)
            }
        }
        // Runs after the consent set is updated, so the label sees the new all-consent state.
        setLabelText()
    }

    /**Sets the consent to all text according to the current consent state */
    private fun setLabelText() {
        // The label shows the revoke text when every consent is given and the give-consent text
        // otherwise, falling back to an empty string when localization is missing.
        val allConsentGiven: Boolean = AppState.sdkConfigProvider.isAllConsentGiven()
        view?.findViewById<TextView>(R.id.pmVlConsentAllTv)?.apply {
            val text = if (allConsentGiven) AppState.sdkConfigProvider.localization()?.revokeConsentToAll ?: ""
            else AppState.sdkConfigProvider.localization()?.giveConsentToAll ?: ""
            applyText(text)
        }

        // Redraws the whole list as well, not just the label.
        vendorsAdapter?.notifyDataSetChanged()
    }

    /**
     * Syncs one row with the provider after the host accepted it elsewhere: the publisher row (id
     * -5) reads the publisher consent, any other row reads membership in vendorConsents.
     */
    fun onVendorAcceptedNotifyVendorListScreen(vendorId: Int?) {
        val vendorBeanToUpdate: VendorAdapterItem? =
            vendorsList.find { it.id == vendorId }
        vendorBeanToUpdate?.isTurned =
            if (vendorBeanToUpdate?.id == -5) AppState.sdkConfigProvider.publisherConsentEnabled() else
                AppState.sdkConfigProvider.vendorConsents().contains(vendorId)
        val vendorBeanPosition = vendorsList.indexOf(vendorBeanToUpdate)
        vendorsAdapter?.notifyItemChanged(vendorBeanPosition)
        setLabelText()
    }


    /**
     * Grants consent to every vendor listing purposeId for the given purposeType, and turns on the
     * matching switches where rows exist; any other purposeType only refreshes the label.
     */
    fun onPurposeAcceptedNotifyVendorListScreen(purposeId: Int?, purposeType: Int?) {
        when (purposeType) {
            // Purposes
            96 -> {
                // Vendors whose purposes list is null are skipped, since null contains compares
                // unequal to true.
                AppState.sdkConfigProvider.vendorList()?.vendorsList?.filter { it.purposes?.contains(purposeId) == true }
                    ?.forEach { v ->
                        AppState.sdkConfigProvider.vendorConsents().add(v.id)
                        turnOnVendorSwitch(v.id)
                    }
                if(AppState.sdkConfigProvider.isPublisherPurpose(purposeId)){
                    AppState.sdkConfigProvider.setPublisherConsent(true)
                    turnOnVendorSwitch(-5)
                }
            }

            // Special features
            100 -> {
                AppState.sdkConfigProvider.vendorList()?.vendorsList?.filter { it.specialFeatures?.contains(purposeId) == true }
                    ?.forEach { v ->
                        AppState.sdkConfigProvider.vendorConsents().add(v.id)
                        turnOnVendorSwitch(v.id)
                    }
            }

            // Legitimate interests
            103 -> {
                // Legitimate-interest grants update only the provider's sets; no row switch is
                // changed here, so rows show the change only when they are next redrawn.
                AppState.sdkConfigProvider.vendorList()?.vendorsList?.filter { it.legIntPurposes?.contains(purposeId) == true }
                    ?.forEach { v ->
                        AppState.sdkConfigProvider.vendorLegIntConsents().add(v.id)
                    }
                if(AppState.sdkConfigProvider.isPublisherLegIntPurpose(purposeId)){
                    AppState.sdkConfigProvider.setPublisherLegInt(true)
                }
            }
        }
        // Runs for every purposeType, matched or not.
        setLabelText()
    }

    /**
     * Only ever turns a switch on; it does not touch the provider, so callers record the consent
     * themselves first.
     */
    private fun turnOnVendorSwitch(vendorId: Int?) {
        val vendorBeanToUpdate: VendorAdapterItem? =
            vendorsList.find { it.id == vendorId }

        vendorBeanToUpdate?.isTurned = true
        val vendorBeanPosition = vendorsList.indexOf(vendorBeanToUpdate)
        vendorsAdapter?.notifyItemChanged(vendorBeanPosition)
    }

}
