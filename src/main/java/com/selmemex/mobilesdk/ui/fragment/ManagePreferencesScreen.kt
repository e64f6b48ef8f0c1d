/*
 * Shows purposes and vendors as two pages of a ViewPager with clickable tabs and a sliding
 * indicator, and passes navigation and acceptance events on to the child screen that owns them.
 * onViewCreated first styles and labels the tabs from the SDK config, then setupUi builds the
 * adapter with PurposesParentScreen at index 0 and VendorsParentScreen at index 1. Most public
 * methods look up the adapter item for the current page and cast it with as?, so a call made while
 * the other page is showing does nothing. A purpose navigation requested before the pager exists
 * is stored in purposeDetails and replayed at the end of setupUi.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.selmemex.mobilesdk.AppState
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.extensions.*
import com.selmemex.mobilesdk.ui.disclosure.PreferencesPagerAdapter

internal class ManagePreferencesScreen : BaseFragment() {

    /**
     * Null until setupUi runs, and every routing method below is skipped while it is null.
     */
    private var adapter: PreferencesPagerAdapter? = null

    /**
     * Cleared and refilled in each setupUi, so a recreated view still holds exactly two pages. The
     * list order fixes the page indexes the rest of the class uses.
     */
    private val fragmentList: MutableList<BaseFragment> = mutableListOf()

    override fun getLayout(): Int =
        R.layout.lr_privacy_manager_fragment_manage_preferences

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // applyVariables runs before setupUi, and setupUi may replay a stored purpose navigation,
        // so it needs the view hierarchy in place.
        applyVariables()
        setupUi()
    }

    /**
     * Holds only the most recent request, written by waitAndGoToPurposeDetails and cleared by
     * goToPurposeDetails.
     */
    private var purposeDetails: PurposeDetails? = null

    private fun applyVariables() {
        // Each of the three config blocks is skipped when its provider returns null, and the tabs
        // then keep the styling from the layout.
        AppState.sdkConfigProvider.uiConfig()?.let {

            view?.findViewById<View?>(R.id.pmMpTabLayout)?.let { tabsLayout ->
                tabsLayout.applyBackgroundColor(it.backgroundColor)
            }

            // Text colour and accent colour come from separate config fields and are applied in
            // two separate calls to the same tab.
            view?.findViewById<TextView>(R.id.pmVendorTab)?.let { vendorTab ->
                vendorTab.applyTextColor(it.paragraphFontColor)
            }
            view?.findViewById<TextView>(R.id.pmVendorTab)?.let { vendorTab ->
                vendorTab.applyAccentColor(it.accentFontColor)
            }
            view?.findViewById<TextView>(R.id.pmPurposeTab)?.let { purposeTab ->
                purposeTab.applyTextColor(it.paragraphFontColor)
            }
            view?.findViewById<TextView>(R.id.pmPurposeTab)?.let { purposeTab ->
                purposeTab.applyAccentColor(it.accentFontColor)
            }
            view?.findViewById<View>(R.id.pmTabIndicator)?.let { indicator ->
                indicator.applyBackgroundColor(it.accentFontColor)
            }
        }

        // Sets the tab labels from the localization config.
        AppState.sdkConfigProvider.localization()?.let {
            view?.findViewById<TextView>(R.id.pmPurposeTab)?.apply {
                text = it.purposes
            }
            view?.findViewById<TextView>(R.id.pmVendorTab)?.apply {
                text = it.vendors
            }
        }

        // Both tabs get the same bold font name. When no custom font is configured, an empty name
        // is passed instead of skipping the call.
        AppState.sdkConfigProvider.configuration()?.let { configuration ->
            configuration.uiConfig?.globalUiConfig?.let { globalUiConfig ->
                view?.findViewById<TextView?>(R.id.pmPurposeTab)?.let { textView ->
                    textView.applyFont(
                        globalUiConfig.androidCustomFont?.androidBoldFontName ?: ""
                    )
                }
                view?.findViewById<TextView?>(R.id.pmVendorTab)?.let { textView ->
                    textView.applyFont(
                        globalUiConfig.androidCustomFont?.androidBoldFontName ?: ""
                    )
                }
            }
        }
    }

    private fun setupUi() {

        this.view?.findViewById<ViewPager>(R.id.vpManagePreferences)?.apply {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                // The indicator is moved here and not in onPageSelected. While the pager is
                // dragged from page 0 toward page 1, position stays 0, so the indicator stays on
                // the purpose tab until the pager settles on page 1.
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    when (position) {
                        0 -> {
                            val tabPurpose = view?.findViewById<TextView?>(R.id.pmPurposeTab)
                            tabPurpose?.let {
                                selectTab(tabPurpose)
                            }
                        }
                        1 -> {
                            val tabVendor = view?.findViewById<TextView?>(R.id.pmVendorTab)
                            tabVendor?.let {
                                selectTab(tabVendor)
                            }
                        }
                    }
                }

                override fun onPageSelected(position: Int) {
                }
            })
        }
        // requireFragmentManager throws if the fragment is not attached.
        adapter = PreferencesPagerAdapter(requireFragmentManager())
        view?.findViewById<ViewPager>(R.id.vpManagePreferences)?.adapter = adapter
        fragmentList.clear()
        fragmentList.add(PurposesParentScreen())
        fragmentList.add(VendorsParentScreen())
        adapter?.setFragments(fragmentList)

        view?.findViewById<TextView>(R.id.pmPurposeTab)?.apply {
            setOnClickListener {
                // Switches to page 0 and then reads currentItem back to find the child to reset.
                // The as? cast means the reset only happens if that item really is
                // PurposesParentScreen.
                this@ManagePreferencesScreen.view?.findViewById<ViewPager>(R.id.vpManagePreferences)
                    ?.setCurrentItem(0)
                (adapter?.getItem(
                    this@ManagePreferencesScreen.view?.findViewById<ViewPager>(R.id.vpManagePreferences)?.currentItem
                        ?: 0
                ) as? PurposesParentScreen)?.startingState()
            }
        }
        view?.findViewById<TextView>(R.id.pmVendorTab)?.apply {
            setOnClickListener {
                this@ManagePreferencesScreen.view?.findViewById<ViewPager>(R.id.vpManagePreferences)
                    ?.setCurrentItem(1)
                (adapter?.getItem(
                    this@ManagePreferencesScreen.view?.findViewById<ViewPager>(R.id.vpManagePreferences)?.currentItem
                        ?: 1
                ) as? VendorsParentScreen)?.startingState()
            }
        }

        // Replays a purpose navigation that was stored before the pager existed.
        purposeDetails?.let {
            goToPurposeDetails(it.id, it.listOf, it.position)
        }
    }

    private fun selectTab(v: View) {
        // Slides the indicator to the tab's x position over 100 ms, so its position follows the
        // tab's current layout position.
        ObjectAnimator.ofFloat(
            this.view?.findViewById<View>(R.id.pmTabIndicator),
            "x",
            v.x
        ).apply {
            duration = 100
            start()
        }
    }

    /**
     * On page 0 the purposes screen opens the vendor details; on any other page the vendors screen
     * does. In both cases the indicator then moves to the vendor tab.
     */
    fun goToVendorDetails(vendorId: Int, position: Int) {
        if (this@ManagePreferencesScreen.view?.findViewById<ViewPager?>(R.id.vpManagePreferences)?.currentItem == 0) {
            (adapter?.getItem(
                this@ManagePreferencesScreen.view?.findViewById<ViewPager>(R.id.vpManagePreferences)?.currentItem
                    ?: 0
            ) as? PurposesParentScreen)?.goToVendorDetails(vendorId, position)
        } else {
            (adapter?.getItem(
                this@ManagePreferencesScreen.view?.findViewById<ViewPager>(R.id.vpManagePreferences)?.currentItem
                    ?: 1
            ) as? VendorsParentScreen)?.goToVendorDetails(vendorId, position)
        }
        this@ManagePreferencesScreen.view?.findViewById<TextView>(R.id.pmVendorTab)?.let {
            selectTab(it)
        }
    }

    /**
     * When the pager exists the navigation runs now. Otherwise it is stored, and a later call
     * overwrites an earlier stored one.
     */
    fun waitAndGoToPurposeDetails(purposeId: Int, listOf: Int, position: Int) {
        if (this@ManagePreferencesScreen.view?.findViewById<ViewPager?>(R.id.vpManagePreferences) != null) {
            goToPurposeDetails(purposeId, listOf, position)
        } else {
            purposeDetails = PurposeDetails(purposeId, listOf, position)
        }
    }

    fun goToPurposeDetails(purposeId: Int, listOf: Int, position: Int) {

        // The request goes to whichever child is on the current page. If the view is gone, neither
        // branch matches and no child is called.
        if (this@ManagePreferencesScreen.view?.findViewById<ViewPager?>(R.id.vpManagePreferences)?.currentItem == 0) {
            (adapter?.getItem(
                this@ManagePreferencesScreen.view?.findViewById<ViewPager>(R.id.vpManagePreferences)?.currentItem
                    ?: 0
            ) as? PurposesParentScreen)?.goToPurposeDetails(purposeId, listOf, position)
        } else if (this@ManagePreferencesScreen.view?.findViewById<ViewPager?>(R.id.vpManagePreferences)?.currentItem == 1) {
            (adapter?.getItem(
                this@ManagePreferencesScreen.view?.findViewById<ViewPager>(R.id.vpManagePreferences)?.currentItem
                    ?: 1
            ) as? VendorsParentScreen)?.goToPurposeDetails(purposeId, listOf, position)
        }

        this@ManagePreferencesScreen.view?.findViewById<TextView>(R.id.pmPurposeTab)?.let {
            selectTab(it)
        }

        // Cleared after dispatch so that a later setupUi does not replay the request.
        purposeDetails = null
    }

    /**
     * Returns true only when the current page is the purposes screen and that screen reports that
     * it went back. On page 1 the cast fails and the result is false.
     */
    fun goBackToPurposeList(): Boolean {
        return (adapter?.getItem(
            this@ManagePreferencesScreen.view?.findViewById<ViewPager>(R.id.vpManagePreferences)?.currentItem
                ?: 0
        ) as? PurposesParentScreen)?.goBackFromDetails() == true
    }

    /**
     * Same as above for the vendors screen. A missing view falls back to index 1.
     */
    fun goBackToVendorList(): Boolean {
        return (adapter?.getItem(
            this@ManagePreferencesScreen.view?.findViewById<ViewPager>(R.id.vpManagePreferences)?.currentItem
                ?: 1
        ) as? VendorsParentScreen)?.goBackFromDetails() == true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Moves only the indicator. The pager page stays as it is.
     */
    fun setTabIndicator(isPurpose: Boolean) {
        this.view?.findViewById<TextView>(if (isPurpose) R.id.pmPurposeTab else R.id.pmVendorTab)
            ?.let {
                selectTab(it)
            }
    }

    /**
     * Reads 0 when the view is gone.
     */
    val currentPage: Int
        get() = this@ManagePreferencesScreen.view?.findViewById<ViewPager>(R.id.vpManagePreferences)?.currentItem
            ?: 0

    /**
     * Animated page change. The indicator follows through onPageScrolled.
     */
    fun changeSide(index: Int) {
        this@ManagePreferencesScreen.view?.findViewById<ViewPager?>(R.id.vpManagePreferences)
            ?.setCurrentItem(index, true)
    }

    /**
     * These four notifications address pages by fixed index 0 or 1, not by the current page, so
     * both lists can be updated whichever page is visible.
     */
    fun onPurposeAcceptedNotifyPurposeListScreen(purposeId: Int?, purposeType: Int?) {
        (adapter?.getItem(0) as? PurposesParentScreen)?.onPurposeAcceptedNotifyPurposeListScreen(
            purposeId,
            purposeType
        )
    }

    fun onPurposeAcceptedNotifyVendorListScreen(purposeId: Int?, purposeType: Int?) {
        (adapter?.getItem(1) as? VendorsParentScreen)?.onPurposeAcceptedNotifyVendorListScreen(
            purposeId,
            purposeType
        )
    }

    fun onVendorAcceptedNotifyPurposeListScreen(id: Int?) {
        (adapter?.getItem(0) as? PurposesParentScreen)?.onVendorAcceptedNotifyPurposeListScreen(id)
    }

    fun onVendorAcceptedNotifyVendorListScreen(id: Int?) {
        (adapter?.getItem(1) as? VendorsParentScreen)?.onVendorAcceptedNotifyVendorListScreen(id)
    }

    // Purpose navigation requested before the pager existed; replayed in setupUi.
    private data class PurposeDetails(val id: Int, val listOf: Int, val position: Int)
}
