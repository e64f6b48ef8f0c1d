/*
 * Gets a vendor's disclosures, preferring the network and falling back to the database. The
 * vendor's disclosure URL comes from ConsentSender; DisclosureFetcher downloads the list, a fresh
 * result is cached in DatabaseStore, and a failed fetch returns the stored copy.
 */
package com.selmemex.mobilesdk.vendors

import com.selmemex.mobilesdk.ConsentSender
import com.selmemex.mobilesdk.database.DatabaseStore
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.network.IabRetrofitClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.ExperimentalSerializationApi

/**
 * Handles the fetching of either the DB or network disclosure information.
 */

class VendorDisclosureRepository(private val fetcher: DisclosureFetcher?, private val database: DatabaseStore?, private val vendorRepository: ConsentSender?) {

    @ExperimentalSerializationApi
    suspend fun getDisclosures(vendorId: Int): List<Disclosure>? {
        // An unknown vendor, or one without a disclosure URL, returns null before the network or
        // database is touched.
        val url = getVendor(vendorId)?.deviceStorageDisclosureUrl ?: return null

        val fetchedDisclosures = fetcher?.fetch(IabRetrofitClient("https://disclosures.example/", 5L), url)

        return fetchedDisclosures?.let {
            // The save runs in a separate IO coroutine that is not awaited, so the caller gets the
            // list before it is stored.
            CoroutineScope(Dispatchers.IO).launch {
                database?.saveDisclosures(vendorId, it)
            }
            fetchedDisclosures
        } ?: database?.loadDisclosures(vendorId)
    }

    private fun getVendor(vendorId: Int): Vendor? = vendorRepository?.getVendor(vendorId)
}
