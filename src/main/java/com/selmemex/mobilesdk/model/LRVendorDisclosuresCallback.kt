package com.selmemex.mobilesdk.model

/**
 * Receives a vendor's device storage disclosures, an empty list when there are none.
 */
interface LRVendorDisclosuresCallback {
    fun invoke(disclosures: List<Disclosure>)
}
