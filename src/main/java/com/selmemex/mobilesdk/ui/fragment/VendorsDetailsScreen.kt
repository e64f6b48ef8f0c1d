/*
 * Shows and edits the consent details of one vendor, or of the publisher when the id is -5.
 * onViewCreated runs setupUi, which creates the adapters and the expand handlers, and then
 * applyVariables, which styles and labels the views and wires both consent switches. setData fills
 * the page for one id and can run before or after those two. Consent state lives in
 * AppState.sdkConfigProvider and ConsentStorage. The fragment keeps only the current id, three
 * category lists behind three SwitchCategoryAdapters, and the disclosure loading flags. Switch
 * changes write to the shared consent sets and then rebuild the affected lists so that row states
 * follow.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.AppState
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.extensions.applyBackgroundColor
import com.selmemex.mobilesdk.extensions.applyFont
import com.selmemex.mobilesdk.extensions.applyIcon
import com.selmemex.mobilesdk.extensions.applyLinkText
import com.selmemex.mobilesdk.extensions.applyTextColor
import com.selmemex.mobilesdk.extensions.isDarkTheme
import com.selmemex.mobilesdk.extensions.setDividerColor
import com.selmemex.mobilesdk.extensions.styleSwitch
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.LRVendorDisclosuresCallback
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.SpecialPurpose
import com.selmemex.mobilesdk.model.SwitchCategory
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import com.selmemex.mobilesdk.ui.activity.WebViewScreen
import com.selmemex.mobilesdk.ui.disclosure.DisclosureAdapter
import com.selmemex.mobilesdk.ui.disclosure.SwitchCategoryAdapter
import com.selmemex.mobilesdk.util.ConsentStorage
import com.selmemex.mobilesdk.util.DateUtil
import com.selmemex.mobilesdk.util.HtmlTextUtils
import java.util.Locale

/**
 * Detail screen for one vendor, or for the publisher when the id is -5. It shows the name, policy
 * link, consent and legitimate interest switches, three expandable category lists and the device
 * storage disclosure. Row taps come back through SwitchCategoryAdapter.Listener.
 */
internal class VendorsDetailsScreen : BaseFragment(), SwitchCategoryAdapter.Listener {

    /**
     * Id of the entry on screen. It is -1 until setData runs and -5 for the publisher; any other
     * value is looked up in vendorsList. The switch listeners and the disclosure callback read it
     * when they fire, so they act on the most recent setData call.
     */
    private var itemId = -1
    /**
     * Stays -1 for the publisher and is set to 101 once a vendor is shown. The consent switch
     * passes it to ConsentStorage.consentsFor to pick the collection that the vendor id is added
     * to or removed from.
     */
    private var itemType = -1
    /**
     * Position passed to setData, with null stored as -1. While it is -1 the consent switch
     * listener writes nothing. The legitimate interest switch listener does not check it.
     */
    private var itemPosition = -1
    private var disclosureAdapter: DisclosureAdapter? = null
    /**
     * This flag and disclosuresList are shared by the disclosure title click handler and the
     * getDisclosures callback. setDisclosureData sets the flag back to false. The callback sets
     * both fields, and from then on taps toggle the section instead of showing the progress bar.
     */
    private var disclosureLoaded = false
    private var disclosuresList: List<Disclosure>? = null
    /**
     * Each adapter shows one of the lists below and reports row taps to this fragment as its
     * listener. They are created in setupUi, so they are null until onViewCreated has run.
     */
    private var firstAdapter: SwitchCategoryAdapter? = null
    private var secondAdapter: SwitchCategoryAdapter? = null
    private var thirdAdapter: SwitchCategoryAdapter? = null

    /**
     * Row data for the three sections: consent purposes and special purposes, legitimate interest
     * purposes, then features and special features. The prepare methods clear and refill these
     * lists in place. The parentPosition the adapters report is an index into them.
     */
    private var firstList: MutableList<SwitchCategory> = mutableListOf()
    private var secondList: MutableList<SwitchCategory> = mutableListOf()
    private var thirdList: MutableList<SwitchCategory> = mutableListOf()


    override fun getLayout(): Int = R.layout.lr_privacy_manager_fragment_vendors_details

    /**
     * Forwards a tap on a row name with the arguments reordered to child position, type, parent
     * position.
     */
    override fun onItemNameClicked(parentPosition: Int, parentType: Int, childPosition: Int) {
        purposeVendorCallback.onPurposeClicked(childPosition, parentType, parentPosition)
    }

    /**
     * Flips isTurned on the tapped row and hands the list back to its adapter so it redraws.
     * parentType picks the list and parentPosition is the index in it. For example, after
     * prepareFirstList with purposes [1, 3], type 96 at position 1 flips the row for purpose 3.
     * Any other type is ignored.
     */
    override fun onSwitchItemClicked(parentPosition: Int, parentType: Int, childPosition: Int) {
        // 96/97: purposes and special purposes, 98: legitimate interest, 99/100: features and special features
        when (parentType) {
            96, 97 -> {
                firstList[parentPosition].isTurned = !firstList[parentPosition].isTurned
                firstAdapter?.setItems(firstList)

            }
            98 -> {
                secondList[parentPosition].isTurned = !secondList[parentPosition].isTurned
                secondAdapter?.setItems(secondList)
            }
            99, 100 -> {
                thirdList[parentPosition].isTurned = !thirdList[parentPosition].isTurned
                thirdAdapter?.setItems(thirdList)
            }
        }
    }

    /**
     * setupUi must come first because it creates and binds the adapters. applyVariables then
     * styles the views and sets both switches from stored state before it attaches their
     * listeners, so those first setChecked calls reach no listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
        applyVariables()
    }

    /**
     * Fills the page for one id: the title texts, the name and policy link, the switches, the
     * three lists and the disclosure section. If the id matches no vendor, only the titles are set
     * and the disclosure section is hidden.
     */
    fun setData(vendorId: Int, vendorPosition: Int?) {
        if (context != null) {
            this.itemId = vendorId
            this.itemPosition = vendorPosition ?: -1
            // -5 stands for the publisher entry
            if (vendorId == -5) {
                // The publisher page hides all four disclosure views: list, title, description and
                // empty message.
                toggleDisclosure(View.GONE)
                this.apply {
                    AppState.sdkConfigProvider.localization()?.apply {
                        view?.findViewById<TextView>(
                            R.id.pmTitleTv
                        )?.text = publisherDetailsTitle
                            ?: ""
                        // The elvis operator binds looser than +, so publisherDetailsDescription
                        // is used when present. Otherwise the text is the html_break_point string
                        // followed by legitimateInterestNote, with a missing note read as empty.
                        view?.findViewById<TextView>(R.id.pmTitleDescTv)?.text =
                            HtmlTextUtils.fromHtml(
                                publisherDetailsDescription
                                    ?: getString(R.string.html_break_point) + (legitimateInterestNote
                                    ?: "")
                            )

                        // LinkMovementMethod makes the links in the HTML text respond to taps.
                        view?.findViewById<TextView>(R.id.pmTitleDescTv)?.movementMethod =
                            LinkMovementMethod.getInstance()
                    }

                    AppState.sdkConfigProvider.configuration()?.consentDataConfig?.publisher?.let {
                        // The publisher name is passed with isCustom true, so it is shown as is
                        // and not through R.string.asterisk.
                        setNameAndPolicy(it.name ?: "", true, it.policyUrl)
                    }

                    // The switches are set before the lists. setFirstAdapterData inside
                    // prepareListsForPublisher then shows or hides the consent switch by list
                    // emptiness, overriding the visibility that setSwitchesForPublisher gave it.
                    setSwitchesForPublisher()
                    prepareListsForPublisher()
                }
            } else {
                // Looks up the vendor by id in the global vendor list. When it is missing, the
                // name, lists and switches below keep their previous content.
                val currentVendor =
                    AppState.sdkConfigProvider.vendorList()?.vendorsList?.firstOrNull { it.id == vendorId }
                AppState.sdkConfigProvider.localization()?.apply {
                    view?.findViewById<TextView>(
                        R.id.pmTitleTv
                    )?.text = vendorsDetailsTitle ?: ""
                    // Same fallback as in the publisher branch: vendorsDetailsDescription, or else
                    // the break string followed by the note.
                    view?.findViewById<TextView>(R.id.pmTitleDescTv)?.text =
                        HtmlTextUtils.fromHtml(
                            vendorsDetailsDescription
                                ?: getString(R.string.html_break_point) + (legitimateInterestNote
                                ?: "")
                        )
                    view?.findViewById<TextView>(R.id.pmTitleDescTv)?.movementMethod =
                        LinkMovementMethod.getInstance()

                    // The disclosure text and list are shown only when both cookieMaxAgeSeconds
                    // and usesNonCookieAccess are set. If either is missing, or the vendor is
                    // missing, the section is hidden. Because usesNonCookieAccess is non-null on
                    // this path, setDisclosureDescription picks its label from the real flag.
                    if (currentVendor?.cookieMaxAgeSeconds != null && currentVendor.usesNonCookieAccess != null) {
                        setDisclosureDescription(currentVendor, this)
                        setDisclosureData(currentVendor)
                    } else {
                        toggleDisclosure(View.GONE)
                    }
                }
                currentVendor?.let {
                    setNameAndPolicy(it.name, it.isCustom(), it.policyUrl)
                    // The lists are built before the switches are set. For vendors,
                    // setSwitchVisibility therefore runs last, and the configured consent
                    // visibility wins over the emptiness rule in setFirstAdapterData. The
                    // legitimate interest switch keeps the visibility that setSecondAdapterData
                    // gave it.
                    prepareFirstList(vendorId)
                    prepareSecondList(vendorId)
                    prepareThirdList(vendorId)
                    this.itemType = 101
                    AppState.sdkConfigProvider.vendorConsents().contains(vendorId)

                    setSwitchesForVendor(it)
                }
            }
        } else {
            // Not attached yet: Handler() posts on the calling thread's looper and retries after
            // 100 ms, again and again for as long as context stays null.
            Handler().postDelayed({
                setData(vendorId, vendorPosition)
            }, 100)
        }

    }

    /**
     * Creates the four adapters, binds each RecyclerView to its adapter and installs the click
     * handlers. The lists bound here hold whatever setData has put in them, possibly nothing, and
     * a later setData call refills them through setItems.
     */
    private fun setupUi() {
        if (context != null) {
            // All three category adapters get the paragraph colour and the regular and bold custom
            // font names, with empty strings when no custom font is configured.
            firstAdapter = SwitchCategoryAdapter(
                this,
                AppState.sdkConfigProvider.uiConfig()?.paragraphFontColor,
                localFontRegular = AppState.sdkConfigProvider.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                    ?: "",
                localFontBold = AppState.sdkConfigProvider.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName
                    ?: ""
            )
            secondAdapter = SwitchCategoryAdapter(
                this,
                AppState.sdkConfigProvider.uiConfig()?.paragraphFontColor,
                localFontRegular = AppState.sdkConfigProvider.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                    ?: "",
                localFontBold = AppState.sdkConfigProvider.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName
                    ?: ""
            )
            thirdAdapter = SwitchCategoryAdapter(
                this,
                AppState.sdkConfigProvider.uiConfig()?.paragraphFontColor,
                localFontRegular = AppState.sdkConfigProvider.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                    ?: "",
                localFontBold = AppState.sdkConfigProvider.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName
                    ?: ""
            )
            // The disclosure adapter also gets the secondary background colour, the localization
            // and the current language for its rows.
            disclosureAdapter = DisclosureAdapter(
                AppState.sdkConfigProvider.uiConfig()?.paragraphFontColor,
                regularFontName = AppState.sdkConfigProvider.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                    ?: "",
                boldFontName = AppState.sdkConfigProvider.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName
                    ?: "",
                secondaryBackgroundColor = AppState.sdkConfigProvider.uiConfig()?.secondaryBackgroundColor,
                localization = AppState.sdkConfigProvider.localization(),
                language = AppState.sdkConfigProvider.language()
            )
            // Each list is set to a variable size and has nested scrolling turned off.
            view?.findViewById<RecyclerView>(R.id.rvVdDisclosure)?.setHasFixedSize(false)
            view?.findViewById<RecyclerView>(R.id.rvVdDisclosure)?.isNestedScrollingEnabled =
                false
            view?.findViewById<RecyclerView>(R.id.rvVdDisclosure)?.adapter = disclosureAdapter

            view?.findViewById<RecyclerView>(R.id.pmVdFirstRv)?.adapter = firstAdapter
            view?.findViewById<RecyclerView>(R.id.pmVdFirstRv)?.setHasFixedSize(false)
            view?.findViewById<RecyclerView>(R.id.pmVdFirstRv)?.isNestedScrollingEnabled = false
            firstAdapter?.setItems(firstList)

            view?.findViewById<RecyclerView>(R.id.pmVdSecondRv)?.adapter = secondAdapter
            view?.findViewById<RecyclerView>(R.id.pmVdSecondRv)?.setHasFixedSize(false)
            view?.findViewById<RecyclerView>(R.id.pmVdSecondRv)?.isNestedScrollingEnabled =
                false
            secondAdapter?.setItems(secondList)

            view?.findViewById<RecyclerView>(R.id.pmVdThirdRv)?.adapter = thirdAdapter
            view?.findViewById<RecyclerView>(R.id.pmVdThirdRv)?.setHasFixedSize(false)
            view?.findViewById<RecyclerView>(R.id.pmVdThirdRv)?.isNestedScrollingEnabled = false
            thirdAdapter?.setItems(thirdList)
        }


        // Tapping the vendor name acts as back navigation. requireView is reached only from
        // onViewCreated, where the view exists.
        requireView().findViewById<TextView>(R.id.pmVdNameTv).setOnClickListener {
            activity?.onBackPressed()
        }

        // Before the disclosures arrive, a tap only shows the progress bar, and the callback opens
        // the section later. Once they have loaded, each tap toggles the list, or the empty
        // message when the result was empty. For example, with zero disclosures the first tap
        // shows the message and the second hides it.
        view?.findViewById<View>(R.id.tvVdDisclosureExpandableTitle)?.setOnClickListener {
            if (disclosureLoaded) {
                view?.findViewById<ProgressBar>(R.id.pbDisclosure)?.visibility = View.GONE
                if (disclosuresList.isNullOrEmpty()) {
                    view?.findViewById<TextView>(R.id.tvVdDisclosureEmptyListMessage)?.visibility =
                        if (view?.findViewById<TextView>(R.id.tvVdDisclosureEmptyListMessage)?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    view?.findViewById<RecyclerView>(R.id.rvVdDisclosure)?.visibility =
                        View.GONE
                } else {
                    view?.findViewById<RecyclerView>(R.id.rvVdDisclosure)?.visibility =
                        if (view?.findViewById<RecyclerView>(R.id.rvVdDisclosure)?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    view?.findViewById<TextView>(R.id.tvVdDisclosureEmptyListMessage)?.visibility =
                        View.GONE
                }
            } else {
                view?.findViewById<ProgressBar>(R.id.pbDisclosure)?.visibility =
                    View.VISIBLE
            }
        }
        // Each section header toggles its list between VISIBLE and GONE, starting from whatever
        // visibility the layout gives the list.
        view?.findViewById<View>(R.id.pmVdFirstExpandableTitle)?.setOnClickListener {
            view?.findViewById<RecyclerView>(R.id.pmVdFirstRv)?.visibility =
                if (view?.findViewById<RecyclerView>(R.id.pmVdFirstRv)?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        view?.findViewById<View>(R.id.pmVdSecondExpandableTitle)?.setOnClickListener {
            view?.findViewById<RecyclerView>(R.id.pmVdSecondRv)?.visibility =
                if (view?.findViewById<RecyclerView>(R.id.pmVdSecondRv)?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        view?.findViewById<View>(R.id.pmVdThirdExpandableTitle)?.setOnClickListener {
            view?.findViewById<RecyclerView>(R.id.pmVdThirdRv)?.visibility =
                if (view?.findViewById<RecyclerView>(R.id.pmVdThirdRv)?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    /**
     * Non-custom names go through the R.string.asterisk format string; custom ones are shown as
     * is. The policy link opens WebViewScreen with the URL in the "privacy_url" extra, even when
     * the URL is null. Each call replaces the earlier click listener.
     */
    private fun setNameAndPolicy(name: String?, isCustom: Boolean, policyUrl: String?) {
        view?.findViewById<TextView>(R.id.pmVdNameTv)?.text =
            if (isCustom) name else getString(R.string.asterisk, name)
        view?.findViewById<TextView>(R.id.pmVdViewPrivacyPolicyLink)?.setOnClickListener {
            val intent = Intent(activity, WebViewScreen::class.java)
            intent.putExtra("privacy_url", policyUrl)
            startActivity(intent)
        }
    }

    /**
     * Shows the disclosure title only when deviceStorageDisclosureUrl is not blank. It collapses
     * the list and the empty message, clears the loaded flag and asks the vendor for its
     * disclosures.
     */
    private fun setDisclosureData(currentVendor: Vendor?) {
        requireView().findViewById<View>(R.id.tvVdDisclosureExpandableTitle).visibility =
            if (currentVendor?.deviceStorageDisclosureUrl.isNullOrBlank()) View.GONE else View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvVdDisclosure).visibility = View.GONE
        view?.findViewById<TextView>(R.id.tvVdDisclosureEmptyListMessage)?.visibility =
            View.GONE
        disclosureLoaded = false
        // The callback may arrive after the view is gone. Every lookup in it goes through view?,
        // so in that case it only stores the list. A late answer for a vendor no longer shown is
        // dropped.
        currentVendor?.getDisclosures(object : LRVendorDisclosuresCallback {
            override fun invoke(disclosures: List<Disclosure>) {
                if (itemId != currentVendor.id) return
                disclosureLoaded = true
                disclosuresList = disclosures
                // A visible progress bar means the user tapped the title while loading. In that
                // case the answer swaps the bar for the list, whose GONE state from
                // setDisclosureData becomes VISIBLE. With no tap yet, nothing changes on screen
                // and the next tap opens the section. The adapter receives the disclosures either
                // way.
                if (disclosures.isNotEmpty()) {
                    if (view?.findViewById<ProgressBar>(R.id.pbDisclosure)?.visibility == View.VISIBLE) {
                        view?.findViewById<ProgressBar>(R.id.pbDisclosure)?.visibility =
                            View.GONE
                        view?.findViewById<RecyclerView>(R.id.rvVdDisclosure)?.visibility =
                            if (view?.findViewById<RecyclerView>(R.id.rvVdDisclosure)?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                        view?.findViewById<TextView>(R.id.tvVdDisclosureEmptyListMessage)?.visibility =
                            View.GONE
                    }
                    disclosureAdapter?.setDisclosures(disclosures)
                } else {
                    if (view?.findViewById<ProgressBar>(R.id.pbDisclosure)?.visibility == View.VISIBLE) {
                        view?.findViewById<ProgressBar>(R.id.pbDisclosure)?.visibility =
                            View.GONE
                        view?.findViewById<TextView>(R.id.tvVdDisclosureEmptyListMessage)?.visibility =
                            if (view?.findViewById<TextView>(R.id.tvVdDisclosureEmptyListMessage)?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                        view?.findViewById<RecyclerView>(R.id.rvVdDisclosure)?.visibility =
                            View.GONE
                    }
                }
            }
        })
    }

    /**
     * Builds the description as the non-cookie access label, a space, then the maxAgeText.
     * maxAgeText is empty for a max age of 0 or null. For a positive value it is a new line, the
     * cookieMaxAgeSeconds label and the period formatted by DateUtil. For example, 86400 adds that
     * second line, while 0 leaves only the label and a trailing space.
     */
    private fun setDisclosureDescription(currentVendor: Vendor?, localization: LangLocalization) {
        requireView().findViewById<TextView>(R.id.tvVdDisclosureDesc).visibility = View.VISIBLE
        // Locale.forLanguageTag exists only from API 21, so older devices format the period in
        // English.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Locale.forLanguageTag(AppState.sdkConfigProvider.language())
        } else {
            Locale.ENGLISH
        }
        val maxAgeSeconds = currentVendor?.cookieMaxAgeSeconds ?: 0L

        val maxAgeText: String = if (maxAgeSeconds > 0) {
            "\n${localization.cookieMaxAgeSeconds} ${DateUtil(locale).toReadablePeriod(maxAgeSeconds)}."
        } else {
            ""
        }

        // anything but an explicit "false" counts as non-cookie access
        requireView().findViewById<TextView>(R.id.tvVdDisclosureDesc).text =
            "${if (currentVendor?.usesNonCookieAccess != false) localization.usesNonCookieAccessTrue else localization.usesNonCookieAccessFalse} $maxAgeText"
    }

    /**
     * Applies one visibility to the disclosure list, title, description and empty message. The
     * progress bar is not touched.
     */
    private fun toggleDisclosure(visibility: Int) {
        view?.findViewById<RecyclerView>(R.id.rvVdDisclosure)?.visibility = visibility
        view?.findViewById<View>(R.id.tvVdDisclosureExpandableTitle)?.visibility = visibility
        view?.findViewById<TextView>(R.id.tvVdDisclosureDesc)?.visibility = visibility
        view?.findViewById<TextView>(R.id.tvVdDisclosureEmptyListMessage)?.visibility = visibility
    }

    /**
     * Reads the vendor's visibility flags and whether itemId is in the vendor consent and
     * legitimate interest sets, then sets the checked state and the visibility. Called from
     * setData and from applyVariables.
     */
    private fun setSwitchesForVendor(currentVendor: Vendor) {
        val consentVisible = AppState.sdkConfigProvider.vendorConsentVisible(currentVendor)
        val legIntVisible = AppState.sdkConfigProvider.vendorLegIntVisible(currentVendor)
        val vendorConsent = AppState.sdkConfigProvider.vendorConsents().contains(itemId)
        val legInterestConsent = AppState.sdkConfigProvider.vendorLegIntConsents().contains(itemId)
        setSwitchState(vendorConsent, legInterestConsent)
        setSwitchVisibility(consentVisible, legIntVisible)
    }

    /**
     * Publisher counterpart, reading the publisher visibility flags and enabled states from the
     * provider.
     */
    private fun setSwitchesForPublisher() {
        val consentVisible = AppState.sdkConfigProvider.publisherConsentVisible()
        val legIntVisible = AppState.sdkConfigProvider.publisherLegIntVisible()
        val publisherConsent = AppState.sdkConfigProvider.publisherConsentEnabled()
        val publisherLegIntConsent = AppState.sdkConfigProvider.publisherLegIntEnabled()

        setSwitchVisibility(consentVisible, legIntVisible)
        setSwitchState(publisherConsent, publisherLegIntConsent)
    }

    /**
     * Only the consent switch and its label are changed here. The legitimate interest switch gets
     * its visibility from setSecondAdapterData.
     */
    private fun setSwitchVisibility(consentVisible: Boolean, legIntVisible: Boolean) {
        view?.findViewById<SwitchCompat>(R.id.pmVdVendorConsentSwitch)?.visibility =
            if (consentVisible) View.VISIBLE else View.GONE
        view?.findViewById<TextView>(R.id.pmVdVendorConsentTv)?.visibility =
            if (consentVisible) View.VISIBLE else View.GONE
    }

    /**
     * Setting isChecked fires an attached listener only when the state actually changes. The
     * vendor branches of both listeners check contains first, so a value that matches storage adds
     * or removes nothing.
     */
    private fun setSwitchState(vendorConsent: Boolean, legitimateConsent: Boolean) {

        view?.findViewById<SwitchCompat>(R.id.pmVdVendorConsentSwitch)?.isChecked =
            vendorConsent

        view?.findViewById<SwitchCompat>(R.id.pmVdLegitimateInterestSwitch)?.isChecked =
            legitimateConsent
    }


    /**
     * Tells the host activity that both consent and legitimate interest were accepted for the id,
     * including -5. Nothing happens when the host is not a ParentHomeScreen.
     */
    private fun handleUIWhenVendorAccepted(itemId: Int) {
        (activity as? ParentHomeScreen)?.onVendorConsentAccepted(itemId)
        (activity as? ParentHomeScreen)?.onVendorLegIntAccepted(itemId)
    }

    /**
     * Adds to purposeLegIntConsents each legitimate interest purpose of the publisher (id -5) or
     * of the vendor that also exists in the global purposes list. For example, legIntPurposes [2,
     * 7] with only purpose 2 in purposesList adds 2 only. Nothing is ever removed here.
     */
    private fun handleUIWhenVendorLegIntAccepted(itemId: Int) {
        if (itemId == -5) {
            AppState.sdkConfigProvider.publisherConfiguration()?.legIntPurposes?.forEach { id ->
                AppState.sdkConfigProvider.vendorList()?.purposesList?.firstOrNull { it.id == id }
                    ?.let {
                        AppState.sdkConfigProvider.purposeLegIntConsents().add(it.id)

                    }
            }
        } else {
            val currentVendor =
                AppState.sdkConfigProvider.vendorList()?.vendorsList?.firstOrNull { it.id == itemId }
            currentVendor?.legIntPurposes?.forEach { id ->
                AppState.sdkConfigProvider.vendorList()?.purposesList?.firstOrNull { it.id == id }
                    ?.let {
                        AppState.sdkConfigProvider.purposeLegIntConsents().add(it.id)

                    }
            }
        }
    }

    /**
     * Hides the first section header, the consent label and the consent switch when the list is
     * empty, shows them otherwise, then rebinds the list.
     */
    private fun setFirstAdapterData() {

        val visible = if (firstList.isEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<View>(R.id.pmVdFirstExpandableTitle)?.visibility = visible
        view?.findViewById<TextView>(R.id.pmVdVendorConsentTv)?.visibility = visible
        view?.findViewById<SwitchCompat>(R.id.pmVdVendorConsentSwitch)?.visibility = visible
        firstAdapter?.setItems(firstList)
    }


    /**
     * Same rule for the legitimate interest switch, its label and the second header.
     */
    private fun setSecondAdapterData() {

        if (secondList.isEmpty()) {
            view?.findViewById<SwitchCompat>(R.id.pmVdLegitimateInterestSwitch)?.visibility =
                View.GONE
            view?.findViewById<TextView>(R.id.pmVdLegitimeInterestTv)?.visibility =
                View.GONE
            view?.findViewById<View>(R.id.pmVdSecondExpandableTitle)?.visibility =
                View.GONE

        } else {
            view?.findViewById<SwitchCompat>(R.id.pmVdLegitimateInterestSwitch)?.visibility =
                View.VISIBLE
            view?.findViewById<TextView>(R.id.pmVdLegitimeInterestTv)?.visibility =
                View.VISIBLE
            view?.findViewById<View>(R.id.pmVdSecondExpandableTitle)?.visibility =
                View.VISIBLE
        }
        secondAdapter?.setItems(secondList)
    }

    /**
     * The third section has no switch, so only its header follows list emptiness.
     */
    private fun setThirdAdapterData() {
        view?.findViewById<View>(R.id.pmVdThirdExpandableTitle)?.visibility =
            if (thirdList.isEmpty()) View.GONE else View.VISIBLE
        thirdAdapter?.setItems(thirdList)
    }

    /**
     * Each vendor purpose found in purposesList becomes a turnable type-96 row whose state comes
     * from purposeConsents. After those come the special purposes as fixed type-97 rows that are
     * off. Ids missing from the global lists are skipped, so positions count only the entries
     * found.
     */
    private fun prepareFirstList(vendorId: Int) {
        val currentVendor =
            AppState.sdkConfigProvider.vendorList()?.vendorsList?.firstOrNull { it.id == vendorId }
        firstList.clear()
        currentVendor?.purposes?.forEach { id ->
            AppState.sdkConfigProvider.vendorList()?.purposesList?.firstOrNull { it.id == id }?.let {
                firstList.add(
                    SwitchCategory(
                        id = it.id,
                        title = it.getTranslated(AppState.sdkConfigProvider.language()).name ?: "",
                        icon = Purpose.Icons.getIconById(it.id),
                        isTurned = AppState.sdkConfigProvider.purposeConsents().contains(it.id),
                        turnable = true,
                        parentType = 96
                    )
                )
            }
        }
        currentVendor?.specialPurposes?.forEach { id ->
            AppState.sdkConfigProvider.vendorList()?.specialPurposesList?.firstOrNull { it.id == id }
                ?.let {
                    firstList.add(
                        SwitchCategory(
                            id = it.id,
                            title = it.getTranslated(AppState.sdkConfigProvider.language()).name
                                ?: "",
                            icon = SpecialPurpose.Icons.getIconById(it.id),
                            isTurned = false,
                            turnable = false,
                            parentType = 97
                        )
                    )
                }
        }
        setFirstAdapterData()
    }

    /**
     * Builds all three lists from publisherConfiguration. Purposes (type 96) and legitimate
     * interest purposes (type 98) are turnable and get forcedDisabled when the id is in the
     * publisher's lockedPurposes. Features become fixed type-99 rows. No special purposes or
     * special features are added. Each section's setter runs right after its list is built.
     */
    private fun prepareListsForPublisher() {
        if (context != null) {
            firstList.clear()
            secondList.clear()
            thirdList.clear()
            AppState.sdkConfigProvider.publisherConfiguration()?.purposes?.forEach { id ->
                AppState.sdkConfigProvider.vendorList()?.purposesList?.firstOrNull { it.id == id }?.let {
                    firstList.add(
                        SwitchCategory(
                            id = it.id,
                            title = it.getTranslated(AppState.sdkConfigProvider.language()).name ?: "",
                            icon = Purpose.Icons.getIconById(it.id),
                            isTurned = AppState.sdkConfigProvider.purposeConsents().contains(it.id),
                            turnable = true,
                            parentType = 96,
                            forcedDisabled = AppState.sdkConfigProvider.configuration()?.consentDataConfig?.publisher?.lockedPurposes?.contains(
                                id
                            ) ?: false,
                        )
                    )
                }
            }
            setFirstAdapterData()
            AppState.sdkConfigProvider.publisherConfiguration()?.legIntPurposes?.forEach { id ->
                AppState.sdkConfigProvider.vendorList()?.purposesList?.firstOrNull { it.id == id }?.let {
                    secondList.add(
                        SwitchCategory(
                            id = it.id,
                            title = it.getTranslated(AppState.sdkConfigProvider.language()).name ?: "",
                            icon = Purpose.Icons.getIconById(id),
                            isTurned = AppState.sdkConfigProvider.purposeLegIntConsents()
                                .contains(it.id),
                            turnable = true,
                            parentType = 98,
                            forcedDisabled = AppState.sdkConfigProvider.configuration()?.consentDataConfig?.publisher?.lockedPurposes?.contains(
                                id
                            ) ?: false,
                        )
                    )
                }
            }
            setSecondAdapterData()
            AppState.sdkConfigProvider.publisherConfiguration()?.features?.forEach { id ->
                AppState.sdkConfigProvider.vendorList()?.featuresList?.firstOrNull { it.id == id }?.let {
                    thirdList.add(
                        SwitchCategory(
                            id = it.id,
                            title = it.getTranslated(AppState.sdkConfigProvider.language()).name ?: "",
                            icon = Feature.Icons.getIconById(it.id),
                            isTurned = false,
                            turnable = false,
                            parentType = 99
                        )
                    )
                }
            }

            setThirdAdapterData()
        }
    }

    /**
     * Builds turnable type-98 rows from the vendor's legitimate interest purposes, with their
     * state taken from purposeLegIntConsents. It runs again after the legitimate interest switch
     * is turned on, so the purposes just added show as on.
     */
    private fun prepareSecondList(vendorId: Int) {
        val currentVendor =
            AppState.sdkConfigProvider.vendorList()?.vendorsList?.firstOrNull { it.id == vendorId }
        secondList.clear()
        currentVendor?.legIntPurposes?.forEach { id ->
            AppState.sdkConfigProvider.vendorList()?.purposesList?.firstOrNull { it.id == id }?.let {
                secondList.add(
                    SwitchCategory(
                        id = it.id,
                        title = it.getTranslated(AppState.sdkConfigProvider.language()).name ?: "",
                        icon = Purpose.Icons.getIconById(it.id),
                        isTurned = AppState.sdkConfigProvider.purposeLegIntConsents()
                            .contains(it.id),
                        turnable = true,
                        parentType = 98
                    )
                )
            }
        }
        setSecondAdapterData()
    }

    /**
     * Features become fixed type-99 rows that are off. Special features follow as turnable
     * type-100 rows whose state comes from specialFeatureConsents.
     */
    private fun prepareThirdList(vendorId: Int) {
        val currentVendor =
            AppState.sdkConfigProvider.vendorList()?.vendorsList?.firstOrNull { it.id == vendorId }
        thirdList.clear()
        currentVendor?.features?.forEach { id ->
            AppState.sdkConfigProvider.vendorList()?.featuresList?.firstOrNull { it.id == id }?.let {
                thirdList.add(
                    SwitchCategory(
                        id = it.id,
                        title = it.getTranslated(AppState.sdkConfigProvider.language()).name ?: "",
                        icon = Feature.Icons.getIconById(it.id),
                        isTurned = false,
                        turnable = false,
                        parentType = 99
                    )
                )
            }
        }
        currentVendor?.specialFeatures?.forEach { id ->
            AppState.sdkConfigProvider.vendorList()?.specialFeaturesList?.firstOrNull { it.id == id }
                ?.let {
                    thirdList.add(
                        SwitchCategory(
                            id = it.id,
                            title = it.getTranslated(AppState.sdkConfigProvider.language()).name
                                ?: "",
                            icon = SpecialFeature.Icons.getIconById(it.id),
                            isTurned = AppState.sdkConfigProvider.specialFeatureConsents()
                                .contains(it.id),
                            turnable = true,
                            parentType = 100
                        )
                    )
                }
        }
        setThirdAdapterData()
    }

    /**
     * Styles, labels and wires the page from the provider's UI config, localization and
     * configuration. Each block is skipped when its source is null.
     */
    private fun applyVariables() {
        context?.apply {

            // The description and empty message backgrounds are recoloured only when their current
            // drawable is a GradientDrawable.
            AppState.sdkConfigProvider.uiConfig()?.let { config ->
                requireView().findViewById<TextView>(R.id.tvVdDisclosureDesc)
                    .applyTextColor(config.paragraphFontColor)

                (view?.findViewById<TextView>(R.id.tvVdDisclosureDesc)
                    ?.background?.current as? GradientDrawable)?.applyBackgroundColor(config.secondaryBackgroundColor)

                (view?.findViewById<TextView>(R.id.tvVdDisclosureEmptyListMessage)
                    ?.background?.current as? GradientDrawable)?.applyBackgroundColor(config.secondaryBackgroundColor)
                requireView().findViewById<TextView>(R.id.pmTitleTv)
                    .applyTextColor(config.tabTitleFontColor)
                view?.findViewById<TextView>(R.id.pmTitleDescTv)
                    ?.applyTextColor(config.paragraphFontColor)
                // The blank check skips a missing colour. Color.parseColor throws
                // IllegalArgumentException for text it cannot parse.
                if (!config.backgroundColor.isNullOrBlank()) {
                    requireView().findViewById<ConstraintLayout>(R.id.pmVdParentLayout)
                        .setBackgroundColor(Color.parseColor(config.backgroundColor))
                }

                view?.findViewById<TextView>(R.id.pmVdLegitimeInterestTv)
                    ?.applyTextColor(config.paragraphFontColor)
                view?.findViewById<TextView>(R.id.pmVdNameTv)
                    ?.applyTextColor(config.paragraphFontColor)
                view?.findViewById<TextView>(R.id.pmVdVendorConsentTv)
                    ?.applyTextColor(config.paragraphFontColor)

                // The arrow icon variant follows isDarkTheme.
                view?.findViewById<TextView>(R.id.pmVdNameTv)
                    ?.applyIcon(if (isDarkTheme()) "arrow_left_white" else "arrow_left", "no_icon")
                // tint the leading arrow icon with the paragraph colour
                view?.findViewById<TextView>(R.id.pmVdNameTv)?.let { nameTv ->
                    if (!nameTv.compoundDrawables.isNullOrEmpty()) {
                        // Index 0 of compoundDrawables is the left drawable; it is wrapped and
                        // tinted.
                        requireView().findViewById<TextView>(R.id.pmVdNameTv).compoundDrawables[0]?.let { icon ->
                            if (!config.paragraphFontColor.isNullOrBlank()) {
                                DrawableCompat.setTint(
                                    DrawableCompat.wrap(icon),
                                    Color.parseColor(config.paragraphFontColor)
                                )
                            }
                        }
                    }
                }

                view?.findViewById<TextView>(R.id.pmPurposeExplanationText)
                    ?.applyTextColor(config.paragraphFontColor)
                view?.findViewById<View>(R.id.tvVdDisclosureExpandableTitle)
                    ?.findViewById<TextView>(R.id.tvExpandTitle)
                    ?.applyTextColor(config.paragraphFontColor)
                view?.findViewById<View>(R.id.pmVdFirstExpandableTitle)
                    ?.findViewById<TextView>(R.id.tvExpandTitle)
                    ?.applyTextColor(config.paragraphFontColor)
                view?.findViewById<View>(R.id.pmVdSecondExpandableTitle)
                    ?.findViewById<TextView>(R.id.tvExpandTitle)
                    ?.applyTextColor(config.paragraphFontColor)
                view?.findViewById<View>(R.id.pmVdThirdExpandableTitle)
                    ?.findViewById<TextView>(R.id.tvExpandTitle)
                    ?.applyTextColor(config.paragraphFontColor)

                val isDarkTheme = isDarkTheme()

                view?.findViewById<TextView>(R.id.tvVdDisclosureEmptyListMessage)
                    ?.applyTextColor(config.paragraphFontColor)

                view?.findViewById<SwitchCompat>(R.id.pmVdVendorConsentSwitch)
                    ?.styleSwitch(isDarkTheme, this)
                view?.findViewById<SwitchCompat>(R.id.pmVdLegitimateInterestSwitch)
                    ?.styleSwitch(isDarkTheme, this)

                // The publisher state is applied first. When itemId matches a vendor, the vendor
                // state then overwrites it; with -1 or -5 no vendor matches and the publisher
                // state stays. Both run before the listeners below are attached.
                setSwitchesForPublisher()
                val currentVendor =
                    AppState.sdkConfigProvider.vendorList()?.vendorsList?.firstOrNull { it.id == itemId }
                currentVendor?.apply {
                    setSwitchesForVendor(this)
                }

                // Publisher: stores the flag, adds the publisher's legitimate interest purposes
                // when turned on, then rebuilds all lists. Vendor: turning on adds the id once,
                // adds its purposes and rebuilds the second list. Turning off removes only the
                // vendor id and leaves purposeLegIntConsents unchanged.
                view?.findViewById<SwitchCompat>(R.id.pmVdLegitimateInterestSwitch)
                    ?.setOnCheckedChangeListener { _, isChecked ->
                        if (itemId == -5) {
                            AppState.sdkConfigProvider.setPublisherLegInt(isChecked)
                            if (isChecked) {
                                handleUIWhenVendorLegIntAccepted(-5)
                            }
                            prepareListsForPublisher()
                        } else {
                            if (isChecked) {
                                if (!AppState.sdkConfigProvider.vendorLegIntConsents().contains(itemId)) {
                                    AppState.sdkConfigProvider.vendorLegIntConsents().add(itemId)

                                    handleUIWhenVendorLegIntAccepted(itemId)
                                    prepareSecondList(itemId)


                                }
                            } else {
                                if (AppState.sdkConfigProvider.vendorLegIntConsents()
                                        .contains(itemId)
                                ) {
                                    AppState.sdkConfigProvider.vendorLegIntConsents()
                                        .remove(itemId)
                                }
                            }

                        }
                    }

                // Acts only after setData has supplied both a position and an id. Publisher:
                // stores the flag, notifies the activity when turned on, then rebuilds all lists.
                // Vendor: turning on adds the id once to the ConsentStorage collection for
                // itemType and notifies the activity. It then rebuilds the first and third lists
                // from the current purposeConsents and specialFeatureConsents; the second list is
                // not rebuilt. Turning off removes only the id.
                view?.findViewById<SwitchCompat>(R.id.pmVdVendorConsentSwitch)
                    ?.setOnCheckedChangeListener { _, isChecked ->

                        if (itemPosition != -1 && itemId != -1) {
                            if (itemId == -5) {
                                AppState.sdkConfigProvider.setPublisherConsent(isChecked)
                                if (isChecked) {
                                    handleUIWhenVendorAccepted(itemId)
                                }
                                prepareListsForPublisher()
                            } else {
                                if (isChecked) {
                                    if (!ConsentStorage.consentsFor(itemType)
                                            .contains(itemId)
                                    ) {
                                        ConsentStorage.consentsFor(itemType).add(itemId)


                                        handleUIWhenVendorAccepted(itemId)

                                        prepareFirstList(itemId)


                                        prepareThirdList(itemId)


                                    }
                                } else {
                                    if (ConsentStorage.consentsFor(itemType)
                                            .contains(itemId)
                                    ) {
                                        ConsentStorage.consentsFor(itemType).remove(itemId)
                                    }
                                }
                            }
                        }
                    }

                // The accent colour styles both the policy link and the divider.
                view?.findViewById<TextView>(R.id.pmVdViewPrivacyPolicyLink)
                    ?.applyTextColor(AppState.sdkConfigProvider.uiConfig()?.accentFontColor)

                view?.findViewById<View>(R.id.dividerView)
                    ?.setDividerColor(AppState.sdkConfigProvider.uiConfig()?.accentFontColor)
            }

            // Section titles, switch labels, link text and empty message come from localization,
            // with missing entries shown as empty strings. The explanation text goes through the
            // R.string.star_at_start format.
            AppState.sdkConfigProvider.localization()?.let { localization ->
                view?.findViewById<TextView>(R.id.pmPurposeExplanationText)?.text =
                    getString(
                        R.string.star_at_start,
                        localization.iabExplanation ?: ""
                    )
                view?.findViewById<View>(R.id.tvVdDisclosureExpandableTitle)
                    ?.findViewById<TextView>(R.id.tvExpandTitle)?.text =
                    localization.deviceStorageDisclosure ?: ""
                view?.findViewById<View>(R.id.pmVdFirstExpandableTitle)
                    ?.findViewById<TextView>(R.id.tvExpandTitle)?.text =
                    localization.vendorDetailsRequiringConsentFor ?: ""
                view?.findViewById<View>(R.id.pmVdSecondExpandableTitle)
                    ?.findViewById<TextView>(R.id.tvExpandTitle)?.text =
                    localization.vendorDetailsClaimingLegitimateInterestFor ?: ""
                view?.findViewById<View>(R.id.pmVdThirdExpandableTitle)
                    ?.findViewById<TextView>(R.id.tvExpandTitle)?.text =
                    localization.vendorDetailsSupportingFeature ?: ""

                view?.findViewById<TextView>(R.id.pmVdVendorConsentTv)?.text =
                    localization.consent ?: ""
                view?.findViewById<TextView>(R.id.pmVdLegitimeInterestTv)?.text =
                    localization.legitimateInterest ?: ""

                view?.findViewById<TextView>(R.id.pmVdViewPrivacyPolicyLink)?.apply {
                    applyLinkText(localization.viewPrivacyPolicy)
                }

                view?.findViewById<TextView>(R.id.tvVdDisclosureEmptyListMessage)?.text =
                    localization.deviceStorageDisclosureNote ?: ""
            }

            // Bold font goes on the titles, the name and the section headers, semi-bold on the
            // policy link, regular on the descriptive text. All of it applies only when
            // globalUiConfig is present.
            AppState.sdkConfigProvider.configuration()?.apply {
                uiConfig?.let { uiConfig ->
                    uiConfig.globalUiConfig?.let { uiConf ->
                        view?.findViewById<TextView>(R.id.pmTitleTv)?.apply {
                            applyFont(uiConf.androidCustomFont?.androidBoldFontName)
                        }
                        view?.findViewById<TextView>(R.id.pmTitleDescTv)?.apply {
                            applyFont(uiConf.androidCustomFont?.androidRegularFontName)
                        }
                        view?.findViewById<TextView>(R.id.pmVdNameTv)?.apply {
                            applyFont(uiConf.androidCustomFont?.androidBoldFontName)
                        }

                        view?.findViewById<TextView>(R.id.pmVdViewPrivacyPolicyLink)
                            ?.apply {
                                applyFont(uiConf.androidCustomFont?.androidSemiBoldFontName)
                            }
                        view?.findViewById<TextView>(R.id.pmVdVendorConsentTv)?.apply {
                            applyFont(uiConf.androidCustomFont?.androidRegularFontName)
                        }
                        view?.findViewById<TextView>(R.id.pmVdLegitimeInterestTv)
                            ?.apply {
                                applyFont(uiConf.androidCustomFont?.androidRegularFontName)
                            }
                        view?.findViewById<View>(R.id.tvVdDisclosureExpandableTitle)
                            ?.findViewById<TextView>(R.id.tvExpandTitle)?.apply {
                                applyFont(uiConf.androidCustomFont?.androidBoldFontName)
                            }
                        view?.findViewById<View>(R.id.pmVdFirstExpandableTitle)
                            ?.findViewById<TextView>(R.id.tvExpandTitle)?.apply {
                                applyFont(uiConf.androidCustomFont?.androidBoldFontName)
                            }
                        view?.findViewById<View>(R.id.pmVdSecondExpandableTitle)
                            ?.findViewById<TextView>(R.id.tvExpandTitle)?.apply {
                                applyFont(uiConf.androidCustomFont?.androidBoldFontName)
                            }
                        view?.findViewById<View>(R.id.pmVdThirdExpandableTitle)
                            ?.findViewById<TextView>(R.id.tvExpandTitle)?.apply {
                                applyFont(uiConf.androidCustomFont?.androidBoldFontName)
                            }

                        view?.findViewById<TextView>(R.id.pmPurposeExplanationText)
                            ?.apply {
                                applyFont(uiConf.androidCustomFont?.androidRegularFontName)
                            }

                        view?.findViewById<TextView>(R.id.tvVdDisclosureDesc)?.apply {
                            applyFont(uiConf.androidCustomFont?.androidRegularFontName)
                        }

                        view?.findViewById<TextView>(R.id.tvVdDisclosureEmptyListMessage)
                            ?.apply {
                                applyFont(uiConf.androidCustomFont?.androidRegularFontName)
                            }
                    }
                }
            }

            // Tints the progress bar's indeterminate drawable with the accent colour when that
            // colour is not blank.
            AppState.sdkConfigProvider.uiConfig()?.let { uiConfig ->

                requireView().findViewById<ProgressBar>(R.id.pbDisclosure).indeterminateDrawable?.let { progressDrawable ->

                    if (!uiConfig.accentFontColor.isNullOrBlank()) {
                        DrawableCompat.setTint(
                            DrawableCompat.wrap(progressDrawable),
                            Color.parseColor(uiConfig.accentFontColor)
                        )
                    }
                }
            }

        }
    }
}
