package com.selmemex.mobilesdk

/**
 * Set by the app to receive each newly saved TC string: the core one and the one for custom
 * vendors, or the news that one could not be made or stored.
 */
interface LRConsentStringUpdateCallback {
    fun vendorStringUpdated(s: String?)

    fun customVendorStringUpdated(s: String?)

    fun vendorStringUpdateFailed()

    fun customVendorStringUpdateFailed()
}
