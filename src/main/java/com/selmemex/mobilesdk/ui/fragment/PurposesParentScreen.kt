/*
 * Hosts three child screens as tabs of a FragNavController: the purpose list, purpose details and
 * vendor details. It moves between them as a back stack of detail views. depth counts the detail
 * views opened, and mapOfIds keeps the ids shown at each depth so that going back can restore the
 * previous details screen. goToPurposeDetails may be called before the view exists; its arguments
 * are then held in purposeDetails and replayed once setupNavigation has initialized the
 * controller. startingState returns everything to the list tab.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.view.View
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.configuration.NavPairs
import com.ncapdevi.fragnav.FragNavController
import com.ncapdevi.fragnav.FragNavSwitchController
import com.ncapdevi.fragnav.FragNavTransactionOptions
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy

internal class PurposesParentScreen : BaseFragment(), FragNavController.RootFragmentListener {

    // region Fields

    private var navController: FragNavController? = null

    /**
     * The navigation depth. Each call to goToPurposeDetails or goToVendorDetails adds one to it.
     */
    private var depth = 0

    /**
     * Keyed by depth starting at 1. Vendor entries store a null listOf.
     */
    private var mapOfIds: MutableMap<Int, NavPairs> = mutableMapOf()

    private var purposeDetails: PurposeDetails? = null

    // endregion

    // region Inherited methods

    override fun getLayout(): Int = R.layout.lr_privacy_manager_fragment_with_frame

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupNavigation(savedInstanceState)
    }

    /**
     * Must equal the size of the list built by getRootFragments: index 0 is the list, 1 is purpose
     * details and 2 is vendor details.
     */
    override fun getNumberOfRootFragments(): Int = 3

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * getRootFragments builds a new list on every call, so each requested root is a fresh fragment
     * instance.
     */
    override fun getRootFragment(index: Int) = getRootFragments()[index]

    // endregion

    // region Public methods

    fun goBackFromDetails(): Boolean {
        // Depths alternate: leaving an even depth returns to purpose details, an odd one to vendor details
        return if (depth == 1) {
            // At depth 1 only one details view is open, so going back shows the list tab and
            // returns false. At depth 0 it also returns false; the other branches return true.
            depth--
            navController?.switchTab(0)
            purposeVendorCallback.onTabSwitched(true)
            false
        } else if (depth > 0 && depth % 2 == 0) {
            depth--
            navController?.switchTab(1)
            mapOfIds[depth]?.let { pairs ->
                (navController?.currentFrag as? PurposeDetailsScreen)?.apply {
                    setData(pairs.id ?: -1, pairs.listOf, pairs.position)
                }
            }
            // The entry for the level just left is dropped; it is depth + 1 because depth was
            // already decremented. For example, leaving depth 2 sets depth to 1, shows tab 1 with
            // mapOfIds[1] and removes mapOfIds[2].
            mapOfIds.remove(depth + 1)
            purposeVendorCallback.onTabSwitched(true)
            true
        } else if (depth % 2 == 1) {
            depth--
            navController?.switchTab(2)
            mapOfIds[depth]?.let { pairs ->
                (navController?.currentFrag as? VendorsDetailsScreen)?.apply {
                    setData(pairs.id ?: -1, pairs.position)
                }
            }
            mapOfIds.remove(depth + 1)
            purposeVendorCallback.onTabSwitched(false)
            true
        } else {
            false
        }
    }

    fun goToPurposeDetails(
        id: Int,
        listOf: Int,
        position: Int
    ) {
        // With a controller, the details tab is shown, the new depth is recorded and the data is
        // pushed to the current fragment. Without one, only the arguments are stored for
        // setupNavigation to replay.
        navController?.let {
            it.switchTab(1)
            depth++
            mapOfIds[depth] = NavPairs(id, listOf, position)
            (it.currentFrag as? PurposeDetailsScreen)?.setData(id, listOf, position)
            purposeDetails = null
        } ?: run {
            purposeDetails = PurposeDetails(id, listOf, position)
        }
    }

    fun goToVendorDetails(
        id: Int,
        position: Int
    ) {
        // Unlike goToPurposeDetails, a missing controller skips the tab switch and setData, but
        // depth still grows and the entry is still recorded.
        navController?.switchTab(2)
        depth++
        mapOfIds[depth] = NavPairs(id, null, position)
        (navController?.currentFrag as? VendorsDetailsScreen)?.setData(id, position)
    }

    /**
     * Reaches the list screen as the root of stack 0, and does nothing if that stack is absent or
     * holds another type.
     */
    fun onPurposeAcceptedNotifyPurposeListScreen(purposeId: Int?, listOf: Int?) {
        (navController?.getStack(0)?.get(0) as? PurposesListScreen)?.apply {
            onPurposeAcceptedNotifyPurposeListScreen(purposeId, listOf)
        }
    }

    fun onVendorAcceptedNotifyPurposeListScreen(vendorId: Int?) {
        (navController?.getStack(0)?.get(0) as? PurposesListScreen)?.apply {
            onVendorAcceptedNotifyPurposeListScreen(vendorId)
        }
    }
    // endregion

    // region Internal methods

    private fun setupNavigation(savedInstanceState: Bundle?) {
        navController = FragNavController(childFragmentManager, R.id.pmFrameContainer).apply {
            rootFragmentListener = this@PurposesParentScreen
            defaultTransactionOptions = FragNavTransactionOptions.newBuilder().build()
            fragmentHideStrategy = 2
            // The strategy's tab-switch callback routes back to this same controller's switchTab.
            navigationStrategy = UniqueTabHistoryStrategy(object : FragNavSwitchController {
                override fun switchTab(
                    index: Int,
                    transactionOptions: FragNavTransactionOptions?
                ) {
                    navController?.switchTab(index)
                }
            })
        }
        // The controller starts on tab 0 or restores from saved state. The pending purposeDetails
        // is replayed only after that, so that goToPurposeDetails finds a live controller.
        navController?.initialize(0, savedInstanceState)
        purposeDetails?.apply {
            goToPurposeDetails(id, listOf, position)
        }
    }

    private fun getRootFragments() =
        listOf(
            PurposesListScreen(),
            PurposeDetailsScreen(),
            VendorsDetailsScreen()
        )

    /**
     * Resets depth and the id map together so that a later goBackFromDetails starts from the list.
     * onTabSwitched(true) is reported before onReset.
     */
    fun startingState() {
        depth = 0
        navController?.switchTab(0)
        purposeVendorCallback.onTabSwitched(true)
        mapOfIds.clear()
        purposeVendorCallback.onReset()
    }

    // endregion

    // region Inner classes

    private data class PurposeDetails(val id: Int, val listOf: Int, val position: Int)

    // endregion
}
