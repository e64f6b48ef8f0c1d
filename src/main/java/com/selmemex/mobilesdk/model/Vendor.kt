package com.selmemex.mobilesdk.model

import com.selmemex.mobilesdk.SdkCore
import com.selmemex.mobilesdk.util.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable

/**
 * A class which stores specific information of each vendor.
 */
@Serializable
data class Vendor(
    var id: Int,
    var name: String? = null,
    var purposes: List<Int>? = null,
    var legIntPurposes: List<Int>? = null,
    var flexiblePurposes: List<Int>? = null,
    var specialPurposes: List<Int>? = null,
    var features: List<Int>? = null,
    var specialFeatures: List<Int>? = null,
    var policyUrl: String? = null,
    var disclosures: List<Disclosure>? = null,
    var deviceStorageDisclosureUrl: String? = null,
    var usesNonCookieAccess: Boolean? = null,
    var cookieMaxAgeSeconds: Long? = null,
    var overflow: Overflow? = null
) {
    constructor() : this(0, "", emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), "", null, null, null, null)

    // Custom vendor ids are offset by 10000 in the TC string.
    val idForTCString: Int
        get() = if (id > 10000) id - 10000 else id

    /**
     * Check if [Vendor] is a custom vendor.
     */
    fun isCustom(): Boolean = id > 10000

    /**
     * Check if [Vendor] comes from the ATP list.
     */
    fun isFromATPList(): Boolean = id > 20000

    /**
     * Get vendor disclosures.
     *
     * @param callback  Callback Listener on final action.
     *
     * @see Disclosure
     */
    fun getDisclosures(callback: LRVendorDisclosuresCallback) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // The lookup runs on the IO dispatcher, but the callback runs on the main thread
                // because the launch is on Main.
                val disclosures = withContext(Dispatchers.IO) {
                    // Inside the coroutine, plain this is the CoroutineScope, so the vendor's id
                    // needs the qualified receiver.
                    SdkCore.findVendorById(this@Vendor.id)
                }
                // A null lookup result is passed on as an empty list, so the callback never
                // receives null.
                callback.invoke(disclosures ?: listOf())
            } catch (e: Exception) {
                ErrorLogger.error(this@Vendor, e.localizedMessage)
                // On failure the callback still fires with an empty list.
                callback.invoke(listOf())
            }
        }
    }
}
