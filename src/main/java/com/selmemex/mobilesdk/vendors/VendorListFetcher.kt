/*
 * Downloads the vendor list and calls parseVendorList on it before returning it. Every failure
 * gives null: a throw from the request returns early, and a non-success status or a throw while
 * parsing is logged.
 */
package com.selmemex.mobilesdk.vendors

import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.network.IabRetrofitClient
import com.selmemex.mobilesdk.util.ErrorLogger

import kotlinx.serialization.ExperimentalSerializationApi

/**
 * Retrieves the vendor list information.
 */
@ExperimentalSerializationApi
class VendorListFetcher(private val client: IabRetrofitClient) {
    suspend fun fetchVendorList(): VendorList? {
        ErrorLogger.info(this, "Fetching vendor list...")

        val response = try {
            client.vendorApi().getVendorList()
        } catch (e: Exception) {
            ErrorLogger.error(this, "Fetching vendor error.")
            return null
        }
        try {
            ErrorLogger.debug(this, "Got vendor purposeList: $response")

            var vendorList: VendorList? = null
            when (response.isSuccessful) {
                true -> vendorList = response.body()
                false -> ErrorLogger.error(this, "Fetching vendor error.")
            }
            // Parsing runs only for a successful response with a non-null body; otherwise null is
            // returned unparsed.
            vendorList?.apply { this.parseVendorList() }
            return vendorList
        } catch (e: Exception) {
            ErrorLogger.error(this, "Fetching vendor error.")
            return null
        }
    }
}
