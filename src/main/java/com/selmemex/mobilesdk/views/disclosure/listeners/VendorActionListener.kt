package com.selmemex.mobilesdk.views.disclosure.listeners

/** A vendor name or the publisher row tapped in the vendor list. */
interface VendorActionListener {
    fun onItemNameClicked(vendorId: Int, position: Int)

    fun onPublisherClick(position: Int)
}
