package com.selmemex.mobilesdk

import android.content.Context
import android.content.SharedPreferences
import com.selmemex.mobilesdk.core.SdkConfigProvider
import com.selmemex.mobilesdk.data.RemoteClient
import com.selmemex.mobilesdk.database.DatabaseStore
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.events.LRPrivacyManagerCallback
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.model.CoreTCStringData
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.network.IabRetrofitClient
import com.selmemex.mobilesdk.tcstring.core.decodeCoreTcString
import com.selmemex.mobilesdk.tcstring.core.encodeCoreTcString
import com.selmemex.mobilesdk.util.ErrorLogger
import com.selmemex.mobilesdk.vendors.DisclosureFetcher
import com.selmemex.mobilesdk.vendors.VendorDisclosureRepository
import com.selmemex.mobilesdk.vendors.VendorListFetcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * The SDK's parts once initialized, the consent of the session, and the saving of choices into
 * the stored TC strings.
 */
internal object SdkCore {
    private const val PREFERENCES = "lr_privacy_manager"
    private const val KEY_TC_STRING = "tc_string"
    private const val KEY_CUSTOM_TC_STRING = "custom_tc_string"
    private const val KEY_PUBLISHER_CONSENT = "publisher_consent"
    private const val KEY_PUBLISHER_LEG_INT = "publisher_leg_int"
    private const val CMP_ID = 1
    private const val CMP_VERSION = 1
    private const val TIMEOUT_SECONDS = 10L

    /** Where the SDK's coroutines run; the UI callbacks come on the main thread. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    var sdkKey: String? = null
    var databaseStore: DatabaseStore? = null
    var remoteClient: RemoteClient? = null
    var consentSender: ConsentSender? = null
    var configProvider: SdkConfigProvider? = null
    var sessionState: SessionState? = null

    var privacyManagerCallback: LRPrivacyManagerCallback? = null
    var consentStringUpdateCallback: LRConsentStringUpdateCallback? = null

    private var preferences: SharedPreferences? = null
    private var vendorListFetcher: VendorListFetcher? = null
    private var disclosureRepository: VendorDisclosureRepository? = null
    private var periodicJob: Job? = null

    /** Builds the parts for the SDK key and the server; what was loaded before is dropped. */
    fun setUp(context: Context, sdkKey: String, serverUrl: String) {
        periodicJob?.cancel()
        SdkConfigProvider.setLoaded(null, null)
        this.sdkKey = sdkKey
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        databaseStore?.close()
        databaseStore = DatabaseStore(context)
        remoteClient = RemoteClient(context, serverUrl, TIMEOUT_SECONDS)
        consentSender = ConsentSender(sdkKey, remoteClient, databaseStore)
        configProvider = SdkConfigProvider
        sessionState = SessionState()
        vendorListFetcher = VendorListFetcher(IabRetrofitClient(serverUrl, TIMEOUT_SECONDS))
        disclosureRepository = VendorDisclosureRepository(DisclosureFetcher(), databaseStore, consentSender)
    }

    /**
     * Loads what is not loaded yet: the configuration for the SDK key and the vendor list. True
     * once both are held.
     */
    suspend fun initSdk(): Boolean {
        val provider = configProvider ?: return false
        val key = sdkKey ?: return false
        if (provider.configuration() != null && provider.vendorList() != null) return true
        emitEvent(LREvent.LOADING)
        coroutineScope {
            val configuration = async { provider.configuration() ?: remoteClient?.getConfiguration(key) }
            val vendorList = async { provider.vendorList() ?: vendorListFetcher?.fetchVendorList() }
            provider.setLoaded(configuration.await(), vendorList.await())
        }
        if (provider.configuration() == null || provider.vendorList() == null) return false
        emitEvent(LREvent.LOADED)
        return true
    }

    /** Whether a choice is stored. */
    fun fetchResult(): Boolean? = preferences?.contains(KEY_TC_STRING)

    /** Restores the stored TC strings into the session and the consent sets. */
    fun loadStatus(): CoreTCStringData? {
        val prefs = preferences ?: return null
        val state = sessionState ?: return null
        state.consentString = storedTcString()
        state.customConsentString = prefs.getString(KEY_CUSTOM_TC_STRING, null)
        val data = state.consentString?.let { decode(it) }
        val custom = state.customConsentString?.let { decode(it) }
        // Custom vendors are offset by 10000 in their own TC string (see Vendor.idForTCString).
        SdkConfigProvider.setChoices(
            data?.purposesAllowed.orEmpty(),
            data?.purposesLIAllowed.orEmpty(),
            data?.specialFeaturesAllowed.orEmpty(),
            data?.vendorsAllowed.orEmpty() + custom?.vendorsAllowed.orEmpty().map { it + 10000 },
            data?.vendorLIAllowed.orEmpty() + custom?.vendorLIAllowed.orEmpty().map { it + 10000 },
            prefs.getBoolean(KEY_PUBLISHER_CONSENT, false),
            prefs.getBoolean(KEY_PUBLISHER_LEG_INT, false)
        )
        emitEvent(LREvent.TC_LOADED)
        return data
    }

    /** The consent wall is only checked for once the configuration is loaded. */
    fun shouldRunPeriodicCheck(): Boolean = configProvider?.configuration() != null

    /** Asks for the consent wall while no valid TC string is stored. */
    fun periodicCheck() {
        val stored = storedTcString()
        if (stored == null || decode(stored) == null) emitEvent(LREvent.SHOULD_PRESENT_CONSENT_WALL)
    }

    fun storedTcString(): String? = preferences?.getString(KEY_TC_STRING, null)

    /** Keeps the periodic check job; one started earlier is cancelled. */
    fun setPeriodicJob(job: Job) {
        periodicJob?.cancel()
        periodicJob = job
    }

    /** Consent and legitimate interest for every purpose, special feature and vendor, and the publisher. */
    suspend fun acceptAll(callback: LRCompletionHandlerCallback, origin: EventOrigin) {
        val list = SdkConfigProvider.vendorList()
        val purposes = list?.purposesList.orEmpty().map { it.id }.toSet()
        val vendors = list?.vendorsList.orEmpty().map { it.id }.toSet()
        SdkConfigProvider.setChoices(
            purposes, purposes, list?.specialFeaturesList.orEmpty().map { it.id }.toSet(),
            vendors, vendors, publisher = true, publisherLegInt = true
        )
        save(callback, origin)
    }

    /** Clears every consent and legitimate interest, the publisher's too. */
    suspend fun denyAll(callback: LRCompletionHandlerCallback, origin: EventOrigin) {
        SdkConfigProvider.setChoices(
            emptySet(), emptySet(), emptySet(), emptySet(), emptySet(), publisher = false, publisherLegInt = false
        )
        save(callback, origin)
    }

    /**
     * Saves the current choices: encodes the TC strings, stores them, hands them to the consent
     * string callback and sends them to the server.
     */
    suspend fun save(callback: LRCompletionHandlerCallback, origin: EventOrigin) {
        val provider = SdkConfigProvider
        val now = System.currentTimeMillis()
        val created = provider.consentData()?.recordCreated ?: now
        val customVendors = provider.vendorList()?.vendorsList.orEmpty().filter { it.isCustom() }
        val tcString = encode(
            created, now,
            provider.vendorConsents().filter { it in 1..10000 }.toSet(),
            provider.vendorLegIntConsents().filter { it in 1..10000 }.toSet()
        )
        val customTcString = encode(
            created, now,
            customVendors.filter { provider.vendorConsents().contains(it.id) }.map { it.idForTCString }.toSet(),
            customVendors.filter { provider.vendorLegIntConsents().contains(it.id) }.map { it.idForTCString }.toSet()
        )
        val stored = tcString != null && customTcString != null && preferences?.edit()
            ?.putString(KEY_TC_STRING, tcString)
            ?.putString(KEY_CUSTOM_TC_STRING, customTcString)
            ?.putBoolean(KEY_PUBLISHER_CONSENT, provider.publisherConsentEnabled())
            ?.putBoolean(KEY_PUBLISHER_LEG_INT, provider.publisherLegIntEnabled())
            ?.commit() == true
        if (!stored) {
            // Both strings are lost when storing fails; otherwise only the one that was not made.
            val storingFailed = tcString != null && customTcString != null
            if (tcString == null || storingFailed) consentStringUpdateCallback?.vendorStringUpdateFailed()
            if (customTcString == null || storingFailed) consentStringUpdateCallback?.customVendorStringUpdateFailed()
            val error = Error("The consent could not be saved.")
            privacyManagerCallback?.didReceiveError(error)
            callback.invoke(false, error)
            return
        }
        val state = sessionState ?: SessionState().also { sessionState = it }
        state.consentString = tcString
        state.customConsentString = customTcString
        state.origin = origin
        consentStringUpdateCallback?.vendorStringUpdated(tcString)
        consentStringUpdateCallback?.customVendorStringUpdated(customTcString)
        callback.invoke(true, null)
        consentSender?.sendConsent(state, provider.configuration())
    }

    fun emitEvent(event: LREvent) {
        privacyManagerCallback?.eventFired(event)
    }

    /** A vendor's device storage disclosures, fetched or, failing that, from the database. */
    suspend fun findVendorById(vendorId: Int): List<Disclosure>? = disclosureRepository?.getDisclosures(vendorId)

    /** The core TC string of the current choices with the given vendors; null when it cannot be made. */
    private fun encode(created: Long, updated: Long, vendors: Set<Int>, vendorsLegInt: Set<Int>): String? {
        val provider = SdkConfigProvider
        return try {
            encodeCoreTcString(
                CoreTCStringData(
                    recordCreated = created,
                    recordUpdated = updated,
                    cmpId = CMP_ID,
                    cmpVersion = CMP_VERSION,
                    consentScreenId = 1,
                    consentLanguage = provider.language(),
                    vendorListVersion = provider.vendorList()?.vendorListVersion,
                    tcfPolicy = provider.vendorList()?.tcfPolicyVersion,
                    isServiceSpecific = true,
                    useNonStandardStacks = false,
                    specialFeaturesAllowed = provider.specialFeatureConsents().toSet(),
                    purposesAllowed = provider.purposeConsents().toSet(),
                    purposesLIAllowed = provider.purposeLegIntConsents().toSet(),
                    purposeOneTreatment = false,
                    publisherCountryCode = null,
                    vendorsAllowed = vendors,
                    vendorLIAllowed = vendorsLegInt,
                    restrictions = emptySet()
                )
            )
        } catch (e: Exception) {
            ErrorLogger.error(this, "Encoding the TC string failed: ${e.localizedMessage}")
            null
        }
    }

    fun decode(tcString: String): CoreTCStringData? = try {
        decodeCoreTcString(tcString)
    } catch (e: Exception) {
        ErrorLogger.error(this, "Reading the stored TC string failed: ${e.localizedMessage}")
        null
    }
}
