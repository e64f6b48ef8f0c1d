package com.selmemex.mobilesdk.views.disclosure.listeners

/** The consent-to-all control, the publisher switch or a vendor switch tapped in the vendor list. */
interface VendorSwitchListener {
    fun onConsentClick(isTurned: Boolean)

    fun onPublisherSwitchClick()

    fun onSwitchClicked(adapterPosition: Int)
}
