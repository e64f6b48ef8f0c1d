package com.selmemex.mobilesdk.presentation.disclosure.listeners

/** The consent switch of a purpose details screen changed. */
interface ConsentSwitchListener {
    fun onConsentStateChanged(isChecked: Boolean)
}
