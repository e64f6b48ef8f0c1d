/*
 * Hosts the vendor list, vendor details and purpose details screens as three root tabs of a
 * FragNavController in this fragment's child fragment manager, starting on the list. Opening a
 * details page switches to its tab, raises depth and stores the id, list value and position under
 * the new depth in mapOfIds. Going back lowers depth, picks the tab from depth's parity and passes
 * the stored entry back to that screen. setupNavigation runs from onViewCreated; before that,
 * navController is null and the calls made through it are skipped. Tab changes on the back path
 * and on reset are reported to purposeVendorCallback.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.configuration.NavPairs
import com.ncapdevi.fragnav.FragNavController
import com.ncapdevi.fragnav.FragNavSwitchController
import com.ncapdevi.fragnav.FragNavTransactionOptions
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy

internal class VendorsParentScreen : BaseFragment(), FragNavController.RootFragmentListener {

    /**
     * Keyed by depth, this holds the id, list value and position each opened details page was
     * given, and is read back when navigation returns to that depth.
     */
    private val mapOfIds: MutableMap<Int, NavPairs> = mutableMapOf()
    /**
     * Counts detail pages opened since the list (0 is the list).
     */
    private var depth = 0

    // A fresh set of root fragments is created on every request
    private fun getRootFragments(): List<Fragment> = listOf<Fragment>(
        VendorsListScreen(),
        VendorsDetailsScreen(),
        PurposeDetailsScreen()
    )

    override fun getLayout(): Int = R.layout.lr_privacy_manager_fragment_with_frame

    /**
     * Builds a new list on each call and keeps only the indexed screen, so an index outside 0..2
     * throws.
     */
    override fun getRootFragment(index: Int): Fragment = getRootFragments()[index]

    /**
     * Must equal the size of the list built in getRootFragments.
     */
    override fun getNumberOfRootFragments(): Int = 3

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupNavigation(savedInstanceState)
    }

    private var navController: FragNavController? = null

    private fun setupNavigation(savedInstanceState: Bundle?) {
        navController = FragNavController(childFragmentManager, R.id.pmFrameContainer).apply {
            rootFragmentListener = this@VendorsParentScreen
            defaultTransactionOptions = FragNavTransactionOptions.newBuilder().build()
            fragmentHideStrategy = 2
            // Tab switches requested by the history strategy go back through navController, which
            // is read when the callback runs rather than when it is built.
            navigationStrategy =
                UniqueTabHistoryStrategy(object : FragNavSwitchController {
                    override fun switchTab(
                        index: Int,
                        transactionOptions: FragNavTransactionOptions?
                    ) {
                        navController?.switchTab(index)
                    }
                })
        }
        // Opens tab 0, the list, or restores the saved navigation state when savedInstanceState is
        // present.
        navController?.initialize(0, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns false when there is nothing to go back to or when this step returns to the list, and
     * true when another details page is shown. The tab comes from depth's parity alone: after the
     * decrement, an odd depth shows vendor details and an even one shows purpose details. Example:
     * at depth 3 the third branch runs, depth becomes 2, tab 2 is shown with mapOfIds[2], and
     * mapOfIds[3] is dropped.
     */
    fun goBackFromDetails(): Boolean =
        when {
            depth == 1 -> {
                depth--
                navController?.switchTab(0)
                purposeVendorCallback.onTabSwitched(false)
                false
            }

            depth > 0 && depth % 2 == 0 -> {
                depth--
                navController?.switchTab(1)
                val pair = mapOfIds[depth]
                // A stored null id is passed on as -1, and with no entry for this depth the screen
                // keeps its current data.
                if (pair != null) {
                    (navController?.currentFrag as? VendorsDetailsScreen)?.setData(
                        pair.id
                            ?: -1, pair.position
                    ) //going back from purpose we set the position back
                }
                // The entry of the depth that was left is dropped; going forward again stores a new
                // one, and the restored depth keeps its entry for a later return.
                mapOfIds.remove(depth + 1)
                purposeVendorCallback.onTabSwitched(false)
                true
            }

            depth % 2 == 1 -> {
                depth--
                navController?.switchTab(2)
                val pair = mapOfIds[depth]
                if (pair != null) {
                    (navController?.currentFrag as? PurposeDetailsScreen)?.setData(
                        pair.id
                            ?: -1, pair.listOf, pair.position
                    ) //going back from vendor we set the position back
                }
                mapOfIds.remove(depth + 1)
                // This is true only on the branch that restores the purpose details tab.
                purposeVendorCallback.onTabSwitched(true)
                true
            }

            else -> false
        }

    fun goToPurposeDetails(purposeID: Int, listOf: Int, position: Int) {
        // Switching first makes currentFrag the purpose screen for the setData call below.
        navController?.switchTab(2)
        depth++
        mapOfIds[depth] = NavPairs(
            purposeID,
            listOf,
            position
        )
        (navController?.currentFrag as? PurposeDetailsScreen)?.setData(
            purposeID,
            listOf,
            position
        )
    }

    fun goToVendorDetails(vendorID: Int, position: Int) {
        // Vendor entries store no list value.
        navController?.switchTab(1)
        depth++
        mapOfIds[depth] = NavPairs(
            vendorID,
            null,
            position
        )
        (navController?.currentFrag as? VendorsDetailsScreen)?.setData(vendorID, position)
    }

    /**
     * Always targets the list screen at the bottom of tab 0's stack, whichever tab is visible.
     */
    fun onPurposeAcceptedNotifyVendorListScreen(purposeId: Int?, listOf: Int?) {

        (navController?.getStack(0)?.get(0) as? VendorsListScreen)
            ?.onPurposeAcceptedNotifyVendorListScreen(purposeId, listOf)
    }

    fun onVendorAcceptedNotifyVendorListScreen(vendorId: Int?) {

        (navController?.getStack(0)?.get(0) as? VendorsListScreen)
            ?.onVendorAcceptedNotifyVendorListScreen(vendorId)
    }

    /**
     * Returns to the list with depth 0 and no stored entries, and reports onTabSwitched(false)
     * before onReset.
     */
    fun startingState() {
        depth = 0
        navController?.switchTab(0)
        purposeVendorCallback.onTabSwitched(false)
        mapOfIds.clear()
        purposeVendorCallback.onReset()
    }
}
