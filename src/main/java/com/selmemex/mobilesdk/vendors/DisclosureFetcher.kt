/*
 * Fetches a vendor's disclosure list over the network and maps it to Disclosure models. Any
 * failure of the call or the mapping yields null instead of an exception.
 */
package com.selmemex.mobilesdk.vendors

import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.network.IabRetrofitClient
import com.selmemex.mobilesdk.util.DisclosureMapper
import com.selmemex.mobilesdk.util.ErrorLogger

import kotlinx.serialization.ExperimentalSerializationApi

/**
 * Retrieves the disclosure information.
 */
class DisclosureFetcher() {

    @ExperimentalSerializationApi
    suspend fun fetch(client: IabRetrofitClient, url: String): List<Disclosure>? {
        ErrorLogger.info(this, "Fetching vendor disclosure data...")
        // If the request itself throws, the method returns null at once, so the block below only
        // ever handles a real response.
        val response = try {
            client.vendorApi().fetchDisclosures(url)
        } catch (e: Exception) {
            ErrorLogger.error(this, "Fetching vendor disclosure data failed with error.")
            return null
        }
        try {
            ErrorLogger.debug(this, "Got vendor disclosure data: $response")
            // A non-success status yields null; a success with no body passes null into
            // DisclosureMapper.map, and whatever it returns is passed back.
            return when (response.isSuccessful) {
                true -> DisclosureMapper.map(response.body()?.disclosures)
                false -> {
                    ErrorLogger.error(this, "Fetching vendor disclosure data failed with error.")
                    null
                }
            }
        } catch (e: Exception) {
            ErrorLogger.error(this, "Fetching vendor disclosure data failed with error.")
            return null
        }
    }

}
