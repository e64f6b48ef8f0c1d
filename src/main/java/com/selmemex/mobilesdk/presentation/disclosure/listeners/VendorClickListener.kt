package com.selmemex.mobilesdk.presentation.disclosure.listeners

/** The publisher or a vendor name tapped in a purpose details list. */
interface VendorClickListener {
    fun onPublisherClick(listOf: Int, pos: Int)

    fun onItemNameClicked(listOf: Int, pos: Int)
}
