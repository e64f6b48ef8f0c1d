/*
 * Builds and drives the detail screen for one purpose, special purpose, feature or special
 * feature. setData records the item's type code and id and waits until the fragment has a context.
 * findData then looks the item up in the vendor list, and findVendors assembles one flat row list:
 * a header, the switch row, a consent section, a legitimate-interest section of the same shape,
 * and a closing IAB row. That list goes to PurposeDetailsAdapter with this fragment as every
 * listener, and firstListIndex and secondListIndex are counted as rows are appended, so the add
 * helpers must run in findVendors' order. Switch callbacks write consent into ConsentStorage or
 * the legitimate-interest set and notify ParentHomeScreen.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.AppState
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.extensions.applyBackgroundColor
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.mobilesdk.ui.disclosure.PurposeDetailsAdapter
import com.selmemex.mobilesdk.presentation.disclosure.listeners.ConsentSwitchListener
import com.selmemex.mobilesdk.presentation.disclosure.listeners.LegIntSwitchListener
import com.selmemex.mobilesdk.presentation.disclosure.listeners.ShowHideListener
import com.selmemex.mobilesdk.presentation.disclosure.listeners.VendorClickListener
import com.selmemex.mobilesdk.util.SortComparators
import com.selmemex.mobilesdk.util.ConsentStorage

internal class PurposeDetailsScreen : BaseFragment(), ShowHideListener,
    ConsentSwitchListener, VendorClickListener, LegIntSwitchListener {

    /**
     * Flat row list handed to the adapter; cleared and rebuilt on each findVendors run, so it only
     * holds rows for the current item.
     */
    private var newVendorList = mutableListOf<VendorAdapterItem>()
    /**
     * Consent-section rows (publisher, vendors title, vendors), built here before being copied
     * into newVendorList and kept so onShowHideList can pass them to toggleList.
     */
    private var firstList = mutableListOf<VendorAdapterItem>()
    /**
     * Legitimate-interest section rows, built and kept the same way as firstList.
     */
    private var secondList = mutableListOf<VendorAdapterItem>()
    /**
     * Number of rows before firstList in newVendorList. Example: header, switch row and the first
     * show/hide row give 3, so firstList starts at index 3.
     */
    private var firstListIndex: Int = 0
    /**
     * Counts every row up to the end of secondList. Example: with firstListIndex 3, a publisher, a
     * title and two vendors in firstList, plus the second show/hide row, it reaches 8, then grows
     * to 11 once three legitimate-interest rows are added.
     */
    private var secondListIndex: Int = 0
    /**
     * Flipped by onShowHideList; clearAllStartingVariables leaves it alone, and only
     * applyVariables or adding the section's show/hide row sets it back to true.
     */
    private var firstListVisible = true
    private var secondListVisible = true
    /**
     * Whether the adapter shows the consent switch; true only when the consent section appears and
     * the item is not a feature (99).
     */
    private var consentSwitchVisibility = false
    /**
     * Checked state handed to the adapter when it is created; set by setInitialSwitchStates and
     * updated by the switch callbacks.
     */
    private var consentInitialState = false
    private var legIntSwitchVisibility = false
    private var legIntInitialState = false
    private var purposeDetailsAdapter: PurposeDetailsAdapter? = null
    /**
     * Holds -1 until setData runs, then the shown item's id; the switch callbacks ignore input
     * while it or itemType is -1.
     */
    private var itemId: Int = -1
    /**
     * Type code set only by findData once the item is found, so a failed lookup leaves -1 or the
     * previous value; 98 is stored as 96.
     */
    private var itemType: Int = -1
    /**
     * Type code exactly as passed to setData, with -1 for null; set before the lookup and used for
     * section titles, switch visibility and locks.
     */
    private var itemListOf: Int = -1
    private var title: String = ""
    private var itemName: String = ""
    private var itemDescription: String = ""
    private var itemDescLegal: String = ""
    /**
     * Lock flags handed to the adapter; findVendors derives both from the type code and the
     * publisher configuration.
     */
    private var isPurposeLocked: Boolean = false
    private var isLegIntLocked: Boolean = false

    //Adding Switch view in the list.
    private fun addConsentAndLegIntSwitches() {
        // Row with listOf 2; both indexes advance because it sits before both sections.
        newVendorList.add(VendorAdapterItem(listOf = 2))
        firstListIndex += 1
        secondListIndex += 1
    }

    //Adding inside list header view and intro description.
    private fun addHeaderAndDescription() {
        // Type 98 shares the purposes text with 96, and any other value, including -1, falls back
        // to introDescription; a null localization gives an empty header.
        val description: String? = when (itemListOf) {
            96, 98 -> {
                AppState.sdkConfigProvider.localization()?.purposesDetailsDescription
            }
            97 -> {
                AppState.sdkConfigProvider.localization()?.specialPurposeDetailsDescription
            }
            99 -> {
                AppState.sdkConfigProvider.localization()?.featureDetailsDescription
            }
            100 -> {
                AppState.sdkConfigProvider.localization()?.specialFeaturesDetailsDescription
            }
            else -> {
                AppState.sdkConfigProvider.localization()?.introDescription
            }
        }

        newVendorList.add(VendorAdapterItem(title = description ?: "", listOf = 1))
        firstListIndex += 1
        secondListIndex += 1
    }

    //Adding the IAB view at the end of the list.
    private fun addIabView() {
        // Appended last and counted in neither index, since no row after it is located by index.
        newVendorList.add(VendorAdapterItem(listOf = 7))
    }

    private fun addShowHideViewForFirstList(
        publisherClaimingConsent: Boolean,
        publisherEnabled: Boolean,
        isListEmpty: Boolean
    ) {
        // The section appears when the publisher is enabled and claims the item, or when any
        // vendor claims it. Example: no vendors and a disabled publisher add no row, so
        // firstListIndex stays at 2 and consentSwitchVisibility stays false.
        if ((publisherClaimingConsent && publisherEnabled) || !isListEmpty) {
            val switchTitle =
                if (itemListOf == 96 || itemListOf == 97) {
                    AppState.sdkConfigProvider.localization()?.purposeDetailsRequiringConsentFor
                } else {
                    AppState.sdkConfigProvider.localization()?.featureDetailsProcessingDataFor
                }
            // id 1 is what onShowHideList receives as listIndex for this section.
            newVendorList.add(
                VendorAdapterItem(
                    id = 1,
                    title = switchTitle ?: "",
                    listOf = 3
                )
            )
            // Both indexes move because this row comes before both lists; firstList starts right
            // after it.
            firstListIndex += 1
            secondListIndex += 1
            firstListVisible = true
            consentSwitchVisibility = itemListOf != 99
        }
    }

    private fun addPublisherForFirstList(
        claimingConsent: Boolean,
        publisherEnabled: Boolean,
        isListEmpty: Boolean
    ) {
        // findVendors already folds publisherEnabled into claimingConsent, so this repeats that
        // condition; the row's on state and hasBrandDisabled both come from
        // publisherConsentEnabled.
        if (publisherEnabled && claimingConsent) {
            val publisherName = AppState.sdkConfigProvider.configuration()?.consentDataConfig?.publisher?.name ?: ""
            firstList.add(
                VendorAdapterItem(
                    title = publisherName, listOf = 4,
                    isTurned = AppState.sdkConfigProvider.publisherConsentEnabled(),
                    hasBrandDisabled = AppState.sdkConfigProvider.publisherConsentEnabled()
                )
            )

            // The row goes into firstList, not newVendorList, so only secondListIndex moves while
            // firstListIndex keeps marking where the section starts.
            secondListIndex += 1
        }
        if (!isListEmpty) {
            val vendorsCTitle = AppState.sdkConfigProvider.localization()?.thirdPartyVendors ?: ""
            firstList.add(VendorAdapterItem(title = vendorsCTitle, listOf = 5))
            secondListIndex += 1
        }
    }

    private fun addVendorsClaimingConsent(vendorList: List<Vendor>) {
        // Vendors are appended after any publisher and title rows already in firstList.
        if (vendorList.isNotEmpty()) {
            // Sorted by SortComparators.vendorOrder. turned reflects stored consent, and
            // hasBrandDisabled reflects vendorConsentVisible.
            vendorList.sortedWith(SortComparators.vendorOrder).forEach {
                val vendor = VendorAdapterItem(
                    id = it.id,
                    title = it.name ?: "",
                    listOf = 6,
                    isICON = it.isCustom(),
                    isTurned = AppState.sdkConfigProvider.vendorConsents().contains(it.id),
                    hasBrandDisabled = AppState.sdkConfigProvider.vendorConsentVisible(it)
                )
                firstList.add(vendor)
                secondListIndex += 1
            }
        }

        // Copies the whole section, including the rows from addPublisherForFirstList, so that
        // helper must run first; with no vendors a lone publisher row is still copied.
        newVendorList.addAll(firstList)
    }

    private fun addShowHideViewForSecondList(
        publisherClaimingLegInt: Boolean,
        publisherEnabled: Boolean,
        isSecondListEmpty: Boolean
    ) {
        // Same rule as the consent section; for types 97, 99 and 100, findVendors leaves both
        // inputs at false and an empty list, so this section never appears for them.
        if ((publisherClaimingLegInt && publisherEnabled) || !isSecondListEmpty) {
            val claimingLiTitle =
                AppState.sdkConfigProvider.localization()?.purposeDetailsClaimingLegitimateInterestFor
            // id 2 matches listIndex 2 in onShowHideList; only secondListIndex moves here because
            // firstListIndex is already fixed.
            newVendorList.add(
                VendorAdapterItem(
                    id = 2,
                    title = claimingLiTitle ?: "",
                    listOf = 3
                )
            )

            secondListIndex += 1
            secondListVisible = true
            legIntSwitchVisibility = itemListOf != 99
        }
    }

    private fun addPublisherForSecondList(
        claimingLegInt: Boolean,
        publisherEnabled: Boolean,
        isListEmpty: Boolean
    ) {
        if (publisherEnabled && claimingLegInt) {
            val publisherName = AppState.sdkConfigProvider.configuration()?.consentDataConfig?.publisher?.name ?: ""
            // Here the on state comes from vendorConsentState and hasBrandDisabled from
            // publisherLegIntEnabled, not from the sources the consent section's publisher row
            // uses.
            secondList.add(
                VendorAdapterItem(
                    title = publisherName,
                    listOf = 4,
                    isTurned = AppState.sdkConfigProvider.vendorConsentState(),
                    hasBrandDisabled = AppState.sdkConfigProvider.publisherLegIntEnabled()
                )
            )
            secondListIndex += 1
        }

        // The vendors title row uses listOf 8, where the consent section uses 5.
        if (!isListEmpty) {
            val vendorsLiTitle = AppState.sdkConfigProvider.localization()?.thirdPartyVendors ?: ""
            secondList.add(
                VendorAdapterItem(
                    title = vendorsLiTitle,
                    listOf = 8
                )
            )
            secondListIndex += 1
        }
    }

    private fun addVendorsClaimingLegInt(vendorList: List<Vendor>) {
        // There is no empty check; an empty list adds no vendor rows, but the addAll below still
        // copies any publisher or title rows.
        vendorList.sortedWith(SortComparators.vendorOrder).forEach {
            val vendor = VendorAdapterItem(
                id = it.id,
                title = it.name ?: "",
                listOf = 6,
                isICON = it.isCustom(),
                isTurned = AppState.sdkConfigProvider.vendorLegIntConsents().contains(it.id),
                hasBrandDisabled = AppState.sdkConfigProvider.vendorLegIntVisible(it)
            )
            secondList.add(vendor)
            secondListIndex += 1
        }

        newVendorList.addAll(secondList)
    }

    private fun applyVariables() {
        // Both sections start expanded each time the view is created.
        firstListVisible = true
        secondListVisible = true

        // Runs from onViewCreated, so requireView has a view; a missing layout is skipped through
        // the safe call.
        requireView().findViewById<ConstraintLayout>(R.id.pmPurposeDetailsParentLayout)?.apply {
            applyBackgroundColor(AppState.sdkConfigProvider.uiConfig()?.backgroundColor)
        }
    }

    private fun clearAllStartingVariables() {
        // Only the row lists, indexes and switch states start fresh; visibility flags and item
        // fields keep their values.
        newVendorList.clear()
        firstList.clear()
        secondList.clear()
        firstListIndex = 0
        secondListIndex = 0
        consentSwitchVisibility = false
        consentInitialState = false
        legIntSwitchVisibility = false
        legIntInitialState = false
    }

    // 96/98: purposes, 97: special purposes, 99: features, 100: special features.
    private fun findData(itemId: Int, listOf: Int?) {
        // Each branch returns early when the vendor list is null or has no entry with this id,
        // leaving earlier fields and rows in place; other codes, including null, do nothing. On a
        // match it stores the id, type, localized title and translated texts, then builds the
        // rows.
        when (listOf) {
            96, 98 -> {

                val purpose =
                    AppState.sdkConfigProvider.vendorList()?.purposesList?.find { it.id == itemId } ?: return
                this.itemId = purpose.id
                // Types 96 and 98 both store itemType 96, so their consents go to the same
                // ConsentStorage set.
                itemType = 96
                title = AppState.sdkConfigProvider.localization()?.purposesDetailsTitle ?: ""
                itemName = purpose.getTranslated(AppState.sdkConfigProvider.language()).formattedName
                itemDescription = purpose.getTranslated(AppState.sdkConfigProvider.language()).description ?: ""
                itemDescLegal =
                    purpose.getTranslated(AppState.sdkConfigProvider.language()).descriptionLegal ?: ""
                findVendors(itemId, listOf)
            }
            97 -> {

                val specialPurpose =
                    AppState.sdkConfigProvider.vendorList()?.specialPurposesList?.find { it.id == itemId }
                        ?: return
                this.itemId = specialPurpose.id
                itemType = 97
                title = AppState.sdkConfigProvider.localization()?.specialPurposeDetailsTitle ?: ""
                itemName = specialPurpose.getTranslated(AppState.sdkConfigProvider.language()).formattedName
                itemDescription = specialPurpose.getTranslated(AppState.sdkConfigProvider.language()).description ?: ""
                itemDescLegal =
                    specialPurpose.getTranslated(AppState.sdkConfigProvider.language()).descriptionLegal ?: ""

                findVendors(itemId, listOf)
            }
            99 -> {

                val feature =
                    AppState.sdkConfigProvider.vendorList()?.featuresList?.find { it.id == itemId } ?: return
                itemType = 99
                this.itemId = feature.id
                title = AppState.sdkConfigProvider.localization()?.featureDetailsTitle ?: ""
                itemName = feature.getTranslated(AppState.sdkConfigProvider.language()).formattedName
                itemDescription = feature.getTranslated(AppState.sdkConfigProvider.language()).description ?: ""
                itemDescLegal =
                    feature.getTranslated(AppState.sdkConfigProvider.language()).descriptionLegal ?: ""
                findVendors(itemId, listOf)
            }
            100 -> {

                val specialFeature =
                    AppState.sdkConfigProvider.vendorList()?.specialFeaturesList?.find { it.id == itemId }
                        ?: return
                itemType = 100
                this.itemId = specialFeature.id
                title = AppState.sdkConfigProvider.localization()?.specialFeaturesDetailsTitle ?: ""
                itemName = specialFeature.getTranslated(AppState.sdkConfigProvider.language()).formattedName
                itemDescription = specialFeature.getTranslated(AppState.sdkConfigProvider.language()).description ?: ""
                itemDescLegal =
                    specialFeature.getTranslated(AppState.sdkConfigProvider.language()).descriptionLegal ?: ""
                findVendors(itemId, listOf)
            }
        }
    }

    private fun findVendors(itemId: Int, listOf: Int?) {

        var disclosedVendorsClaimingConsent = emptyList<Vendor>()
        var disclosedVendorsClaimingLegInt = emptyList<Vendor>()
        var isPublisherClaimingConsent = false
        var isPublisherClaimingLegInt = false
        // A missing publisher configuration counts as disabled, so every publisher claim below is
        // false.
        val isPublisherEnabled = AppState.sdkConfigProvider.publisherConfiguration()?.enabled ?: false

        //Clearing all variables if any old data is present.
        clearAllStartingVariables()

        //Filtering the vendor list according to purpose.
        when (listOf) {
            // A vendor can appear in both sections when it lists the id in both purposes and
            // legIntPurposes.
            96, 98 -> {

                AppState.sdkConfigProvider.vendorList()?.vendorsList?.apply {
                    disclosedVendorsClaimingConsent = filter { it.purposes?.contains(itemId) ?: false }
                    disclosedVendorsClaimingLegInt = filter { it.legIntPurposes?.contains(itemId) ?: false }
                }

                isPublisherClaimingConsent =
                    (AppState.sdkConfigProvider.publisherConfiguration()?.purposes?.contains(itemId) ?: false) && isPublisherEnabled
                isPublisherClaimingLegInt =
                    (AppState.sdkConfigProvider.publisherConfiguration()?.legIntPurposes?.contains(itemId) ?: false) && isPublisherEnabled
            }
            97 -> {

                AppState.sdkConfigProvider.vendorList()?.vendorsList?.apply {
                    disclosedVendorsClaimingConsent = filter { it.specialPurposes?.contains(itemId) ?: false  }
                }

                isPublisherClaimingConsent =
                    (AppState.sdkConfigProvider.publisherConfiguration()?.specialPurposes?.contains(itemId) ?: false) && isPublisherEnabled
            }
            99 -> {

                AppState.sdkConfigProvider.vendorList()?.vendorsList?.apply {
                    disclosedVendorsClaimingConsent = filter { it.features?.contains(itemId) ?: false  }
                }

                isPublisherClaimingConsent =
                    (AppState.sdkConfigProvider.publisherConfiguration()?.features?.contains(itemId) ?: false) && isPublisherEnabled
            }
            // Special features only read vendors; publisher claims stay false, so the consent
            // section appears only when some vendor lists the feature.
            100 -> {

                AppState.sdkConfigProvider.vendorList()?.vendorsList?.apply {
                    disclosedVendorsClaimingConsent = filter { it.specialFeatures?.contains(itemId) ?: false }
                }
            }
        }

        // Order matters: each adder advances the indexes by the rows it adds, and the vendor
        // adders copy the section lists into newVendorList, so reordering shifts what toggleList
        // receives.
        addHeaderAndDescription()
        addConsentAndLegIntSwitches()
        addShowHideViewForFirstList(
            isPublisherClaimingConsent,
            isPublisherEnabled,
            disclosedVendorsClaimingConsent.isEmpty()
        )
        addPublisherForFirstList(
            isPublisherClaimingConsent,
            isPublisherEnabled,
            disclosedVendorsClaimingConsent.isEmpty()
        )
        addVendorsClaimingConsent(disclosedVendorsClaimingConsent)

        addShowHideViewForSecondList(
            isPublisherClaimingLegInt,
            isPublisherEnabled,
            disclosedVendorsClaimingLegInt.isEmpty()
        )
        addPublisherForSecondList(
            isPublisherClaimingLegInt,
            isPublisherEnabled,
            disclosedVendorsClaimingLegInt.isEmpty()
        )
        addVendorsClaimingLegInt(disclosedVendorsClaimingLegInt)
        addIabView()
        // Runs after clearAllStartingVariables reset the switch states, so the adapter receives
        // freshly computed values.
        setInitialSwitchStates()

        // Only type 96 can be locked by configuration: the publisher locks and claims the purpose
        // and no vendor claims consent. Example: lockedPurposes [1], purposes [1] and no vendors
        // for purpose 1 give true, while one such vendor gives false. Type 97 always locks; 98, 99
        // and 100 never do.
        isPurposeLocked = if (itemListOf == 96) {
            AppState.sdkConfigProvider.publisherConfiguration()?.lockedPurposes?.contains(this.itemId) ==true &&
                    AppState.sdkConfigProvider.publisherConfiguration()?.purposes?.contains(this.itemId) == true  &&
                    disclosedVendorsClaimingConsent.isEmpty()
        } else {
            itemListOf == 97
        }

        // Same rule for legitimate interest: locked, claimed in legIntPurposes and no vendor
        // claiming it, for type 96 only.
        isLegIntLocked = if (itemListOf == 96) {
            AppState.sdkConfigProvider.publisherConfiguration()?.lockedPurposes?.contains(this.itemId) == true &&
                    AppState.sdkConfigProvider.publisherConfiguration()?.legIntPurposes?.contains(this.itemId)   == true &&
                    disclosedVendorsClaimingLegInt.isEmpty()
        } else {
            itemListOf == 97
        }

        purposeDetailsAdapter = PurposeDetailsAdapter(
            itemId = this.itemId,
            type = itemListOf,
            title = this.title,
            name = this.itemName,
            tvDesc = this.itemDescription,
            tvDescLegal = this.itemDescLegal,
            mContext = requireContext(),
            localization = AppState.sdkConfigProvider.localization(),
            config = AppState.sdkConfigProvider.uiConfig(),
            data = newVendorList,
            listener = this,
            consentSwitchListener = this,
            vendorListener = this,
            legIntSwitchListener = this,
            regularCustomFont = AppState.sdkConfigProvider.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName,
            semiBoldCustomFont = AppState.sdkConfigProvider.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidSemiBoldFontName,
            isConsentSwitchVisible = consentSwitchVisibility,
            isLegIntSwitchVisible = legIntSwitchVisibility,
            isConsentSwitchChecked = consentInitialState,
            isLegIntSwitchChecked = legIntInitialState,
            isPurposeLocked = isPurposeLocked,
            isLegIntLocked = isLegIntLocked

        )
        // The adapter is attached only if the view exists; setData waits only for a context, so
        // submitItems can run before attachment.
        view?.findViewById<RecyclerView>(R.id.pmNewList)?.adapter = purposeDetailsAdapter
        purposeDetailsAdapter?.submitItems(newVendorList)
    }

    /**
     * Nothing happens when the hosting activity is not a ParentHomeScreen.
     */
    private fun handleUIWhenPurposeAccepted(purposeId: Int, purposeType: Int?) {
        (activity as? ParentHomeScreen)?.onPurposeAccepted(purposeId, purposeType)
    }

    private fun setInitialSwitchStates() {
        // Consent starts on when it is stored, or when the publisher locks and claims the purpose.
        // Legitimate interest starts on when no consent data exists or the id is already stored;
        // otherwise it needs a publisher lock and claim. Example: consent data present, id not
        // stored, not locked gives false.
        if (itemListOf == 96 || itemListOf == 98) {
            //Setting initial consent and legInt switch states.
            consentInitialState = AppState.sdkConfigProvider.purposeConsents().contains(itemId)
                    || AppState.sdkConfigProvider.publisherConfiguration()?.lockedPurposes?.contains(itemId) ==true && AppState.sdkConfigProvider.publisherConfiguration()?.purposes?.contains(itemId) == true
            legIntInitialState = if (AppState.sdkConfigProvider.consentData() != null && !AppState.sdkConfigProvider.purposeLegIntConsents().contains(itemId)) {
                AppState.sdkConfigProvider.publisherConfiguration()?.lockedPurposes?.contains(itemId) == true &&
                        AppState.sdkConfigProvider.publisherConfiguration()?.legIntPurposes?.contains(itemId) == true
            } else {
                true
            }
        } else if (itemListOf == 100) {
            // Special features take both states from the same stored set; types 97 and 99 leave
            // both false.
            legIntInitialState = AppState.sdkConfigProvider.specialFeatureConsents().contains(itemId)
            consentInitialState = AppState.sdkConfigProvider.specialFeatureConsents().contains(itemId)
        }
    }

    //Interface methods starts here.
    override fun onShowHideList(listIndex: Int) {
            // listIndex is the id of the tapped show/hide row; each tap flips that section's flag
            // and passes its rows with its index, and other values are ignored.
            when (listIndex) {
                1 -> {
                    firstListVisible = !firstListVisible
                    purposeDetailsAdapter?.toggleList(
                        this.firstList,
                        firstListVisible,
                        firstListIndex
                    )
                }
                2 -> {
                    secondListVisible = !secondListVisible
                    purposeDetailsAdapter?.toggleList(
                        this.secondList,
                        secondListVisible,
                        secondListIndex
                    )
                }
            }
    }

    override fun getLayout(): Int = R.layout.lr_privacy_manager_new_layout

    override fun onBackClick() {
        activity?.onBackPressed()
    }

    override fun onConsentStateChanged(isChecked: Boolean) {
        // Ignores switch changes until findData has resolved an item.
        if (this.itemId != -1 && this.itemType != -1) {

            if (isChecked) {
                // Only a new acceptance is stored and reported through onPurposeAccepted;
                // onPurposeChanged below runs on every call.
                if (!ConsentStorage.consentsFor(itemType).contains(this.itemId)) {
                    ConsentStorage.consentsFor(itemType).add(this.itemId)
                    handleUIWhenPurposeAccepted(this.itemId, itemType)
                }
            } else {
                if (ConsentStorage.consentsFor(itemType).contains(this.itemId)) {
                    ConsentStorage.consentsFor(itemType).remove(this.itemId)
                }
            }

            (activity as? ParentHomeScreen)?.onPurposeChanged(this.itemId, itemType)

            // Keeps the field and the adapter in step with the switch.
            consentInitialState = isChecked
            purposeDetailsAdapter?.setConsentState(isChecked)

            // Turning on marks every consent-section row as on, publisher and title rows included;
            // turning off leaves the rows as they were.
            firstList.forEach {
                if (isChecked) it.isTurned = isChecked
            }

            // notifyDataSetChanged is posted to the list's message queue, so it runs after the
            // current callback returns.
            requireView().findViewById<RecyclerView>(R.id.pmNewList)?.post {
            purposeDetailsAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onLegIntStateChanged(isChecked: Boolean) {
        if (this.itemId != -1 && itemType != -1) {

            if (isChecked) {
                // The legitimate-interest set comes from sdkConfigProvider, not ConsentStorage,
                // and is the same whatever itemType is.
                if (!AppState.sdkConfigProvider.purposeLegIntConsents().contains(this.itemId)) {
                    AppState.sdkConfigProvider.purposeLegIntConsents().add(this.itemId)
                }
                // Unlike the consent switch, onPurposeAccepted runs on every check, even when the
                // id was already stored, with 103 in place of itemType, and onPurposeChanged is
                // never called.
                handleUIWhenPurposeAccepted(this.itemId, 103)
            } else {
                if (AppState.sdkConfigProvider.purposeLegIntConsents().contains(this.itemId)) {
                    AppState.sdkConfigProvider.purposeLegIntConsents().remove(this.itemId)
                }
            }

            legIntInitialState = isChecked
            purposeDetailsAdapter?.setLegIntState(isChecked)

            secondList.forEach {
                if (isChecked) it.isTurned = isChecked
            }

            requireView().findViewById<RecyclerView>(R.id.pmNewList)?.post {
            purposeDetailsAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onPublisherClick(listOf: Int, pos: Int) {
        // Always passes -5 and 1, whatever publisher row was clicked.
        purposeVendorCallback.onItemSelected(-5, 1)
    }

    override fun onItemNameClicked(listOf: Int, pos: Int) {
        // Forwards the row's list code and position unchanged.
        purposeVendorCallback.onItemSelected(listOf, pos)
    }

    //Public method to set data initially
    fun setData(id: Int, listOf: Int?, pos: Int?) {
        // setInitialSwitchStates uses the new id at once; on a successful lookup findVendors
        // resets and recomputes those states, and on a failed one they stay.
        if (context != null) {
            this.itemListOf = listOf ?: -1
            this.itemId = id
            setInitialSwitchStates()
            findData(id, listOf)
        } else {
            // Before the fragment is attached, retries the same call every 100 ms on the calling
            // thread's looper until a context exists.
            Handler().postDelayed({ setData(id, listOf, pos) }, 100)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyVariables()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
