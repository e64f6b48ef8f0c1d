package com.selmemex.mobilesdk.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.SdkCore
import com.selmemex.mobilesdk.callback.ConsentCallback
import com.selmemex.mobilesdk.callback.PurposeVendorCallback
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.ui.fragment.ManagePreferencesScreen
import com.selmemex.mobilesdk.ui.fragment.PrivacyInformationScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The consent UI: PrivacyInformationScreen first, ManagePreferencesScreen on request, and the
 * buttons that store a choice and close. It hosts the fragments' callbacks and passes them on to
 * ManagePreferencesScreen.
 */
internal class ParentHomeScreen : AppCompatActivity(), PurposeVendorCallback, ConsentCallback {

    // Accepts all from the manager and reports the click and the finished user action.
    private val acceptAllBlock: suspend CoroutineScope.() -> Unit = {
        SdkCore.acceptAll(
            object : LRCompletionHandlerCallback {
                // Both events fire whatever success and error hold, and the click event always
                // comes before USER_ACTION_COMPLETE.
                override fun invoke(success: Boolean, error: Error?) {
                    SdkCore.emitEvent(LREvent.ACCEPT_ALL_BUTTON_CLICKED)
                    SdkCore.emitEvent(LREvent.USER_ACTION_COMPLETE)
                }
            },
            EventOrigin.MANAGER
        )
    }

    // Denies all from the manager and reports the click and the finished user action.
    private val denyAllBlock: suspend CoroutineScope.() -> Unit = {
        SdkCore.denyAll(
            object : LRCompletionHandlerCallback {
                // As with accept-all, success and error are not read; the deny click is reported
                // first, then the completed user action.
                override fun invoke(success: Boolean, error: Error?) {
                    SdkCore.emitEvent(LREvent.DENY_ALL_BUTTON_CLICKED)
                    SdkCore.emitEvent(LREvent.USER_ACTION_COMPLETE)
                }
            },
            EventOrigin.MANAGER
        )
    }

    // Saves the choices made in manage preferences and reports the click and the finished user
    // action, in the same order as accept-all.
    private val saveBlock: suspend CoroutineScope.() -> Unit = {
        SdkCore.save(
            object : LRCompletionHandlerCallback {
                override fun invoke(success: Boolean, error: Error?) {
                    SdkCore.emitEvent(LREvent.SAVE_AND_EXIT_BUTTON_CLICKED)
                    SdkCore.emitEvent(LREvent.USER_ACTION_COMPLETE)
                }
            },
            EventOrigin.MANAGER
        )
    }

    private val privacyInformationScreen: PrivacyInformationScreen
        get() = supportFragmentManager.findFragmentByTag(PRIVACY_INFORMATION) as PrivacyInformationScreen

    private val managePreferencesScreen: ManagePreferencesScreen?
        get() = supportFragmentManager.findFragmentByTag(MANAGE_PREFERENCES) as? ManagePreferencesScreen

    /** Whether manage preferences is on screen rather than the privacy information. */
    private var managing = false

    /**
     * Details pages open on each side of manage preferences (0 purposes, 1 vendors): back steps
     * out of them before leaving manage preferences.
     */
    private val depths = IntArray(2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lr_privacy_manager_parent_home_screen)
        isShown = true
        // After a re-creation the fragment manager brings the screens back itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.pmHomeContainer, PrivacyInformationScreen(), PRIVACY_INFORMATION)
                .commitNow()
        }
        findViewById<Button>(R.id.pmHomeAcceptAllButton).setOnClickListener { storeAndClose(acceptAllBlock) }
        findViewById<Button>(R.id.pmHomeDenyAllButton).setOnClickListener { storeAndClose(denyAllBlock) }
        findViewById<Button>(R.id.pmHomeManagePreferencesButton).setOnClickListener { showManagePreferences() }
        findViewById<Button>(R.id.pmHomeSaveAndExitButton).setOnClickListener { storeAndClose(saveBlock) }
        SdkCore.emitEvent(LREvent.CMP_UI_SHOWN)
    }

    override fun onDestroy() {
        super.onDestroy()
        isShown = false
    }

    /** Out of details first, then from manage preferences to the first screen, then closes. */
    override fun onBackPressed() {
        val screen = managePreferencesScreen
        if (managing && screen != null) {
            val page = screen.currentPage
            if (depths[page] > 0) {
                depths[page]--
                if (page == 0) screen.goBackToPurposeList() else screen.goBackToVendorList()
            } else {
                showPrivacyInformation()
            }
        } else {
            SdkCore.emitEvent(LREvent.EXIT_BUTTON_CLICKED)
            // Nothing was saved: the session's choices go back to the stored ones.
            SdkCore.loadStatus()
            finish()
        }
    }

    private fun storeAndClose(block: suspend CoroutineScope.() -> Unit) {
        lifecycleScope.launch(block = block).invokeOnCompletion { finish() }
    }

    private fun showManagePreferences(): ManagePreferencesScreen {
        val screen = managePreferencesScreen
        val transaction = supportFragmentManager.beginTransaction().hide(privacyInformationScreen)
        if (screen == null) {
            transaction.add(R.id.pmHomeContainer, ManagePreferencesScreen(), MANAGE_PREFERENCES)
        } else {
            transaction.show(screen)
        }
        transaction.commitNow()
        setButtons(true)
        return managePreferencesScreen!!
    }

    private fun showPrivacyInformation() {
        supportFragmentManager.beginTransaction()
            .hide(managePreferencesScreen!!)
            .show(privacyInformationScreen)
            .commitNow()
        setButtons(false)
    }

    private fun setButtons(managing: Boolean) {
        this.managing = managing
        findViewById<Button>(R.id.pmHomeManagePreferencesButton).visibility =
            if (managing) View.GONE else View.VISIBLE
        findViewById<Button>(R.id.pmHomeSaveAndExitButton).visibility =
            if (managing) View.VISIBLE else View.GONE
    }

    // region PurposeVendorCallback

    override fun onPurposeClicked(id: Int, listOf: Int, position: Int) {
        if (managing) {
            val screen = managePreferencesScreen!!
            depths[screen.currentPage]++
            screen.waitAndGoToPurposeDetails(id, listOf, position)
        } else {
            // From the privacy information: manage preferences is shown first, and the request is
            // passed on once its pages have been laid out, so the details page gets its view.
            val screen = showManagePreferences()
            depths[screen.currentPage]++
            screen.requireView().post { screen.waitAndGoToPurposeDetails(id, listOf, position) }
        }
    }

    override fun onItemSelected(vendorId: Int, position: Int) {
        managePreferencesScreen?.let {
            depths[it.currentPage]++
            it.goToVendorDetails(vendorId, position)
        }
    }

    override fun onTabSwitched(isPurpose: Boolean) {
        managePreferencesScreen?.setTabIndicator(isPurpose)
    }

    override fun onReset() {
        managePreferencesScreen?.let { depths[it.currentPage] = 0 }
    }

    // endregion

    // region Called by the fragments

    /** A purpose (or its legitimate interest, 103) was newly accepted: its vendors follow. */
    fun onPurposeAccepted(purposeId: Int, purposeType: Int?) {
        managePreferencesScreen?.onPurposeAcceptedNotifyVendorListScreen(purposeId, purposeType)
    }

    /** A purpose's consent switch changed: the purpose list shows it. */
    fun onPurposeChanged(purposeId: Int, purposeType: Int) {
        managePreferencesScreen?.onPurposeAcceptedNotifyPurposeListScreen(purposeId, purposeType)
    }

    fun onVendorConsentAccepted(vendorId: Int) {
        managePreferencesScreen?.onVendorAcceptedNotifyPurposeListScreen(vendorId)
        managePreferencesScreen?.onVendorAcceptedNotifyVendorListScreen(vendorId)
    }

    fun onVendorLegIntAccepted(vendorId: Int) {
        managePreferencesScreen?.onVendorAcceptedNotifyVendorListScreen(vendorId)
    }

    /** From the vendor list, whose own row is already on. */
    fun onVendorAccepted(vendorId: Int) {
        managePreferencesScreen?.onVendorAcceptedNotifyPurposeListScreen(vendorId)
    }

    // endregion

    companion object {
        private const val PRIVACY_INFORMATION = "privacy_information"
        private const val MANAGE_PREFERENCES = "manage_preferences"

        /** True while the consent UI is open; presentUserInterface checks it. */
        var isShown = false
            private set
    }
}
