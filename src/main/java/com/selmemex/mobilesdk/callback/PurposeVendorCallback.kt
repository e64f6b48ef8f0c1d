package com.selmemex.mobilesdk.callback

/** Implemented by the host activity; the consent screens report navigation through it. */
interface PurposeVendorCallback {
    /** Opens the details of purpose id of list kind listOf, found at position. */
    fun onPurposeClicked(id: Int, listOf: Int, position: Int)

    /** Opens the details of a vendor, or of the publisher for -5. */
    fun onItemSelected(vendorId: Int, position: Int)

    /** isPurpose is true when a purpose screen is now on top. */
    fun onTabSwitched(isPurpose: Boolean)

    /** A parent screen went back to its list. */
    fun onReset()
}
