package com.selmemex.mobilesdk.presentation.disclosure.listeners

/** The legitimate interest switch of a purpose details screen changed. */
interface LegIntSwitchListener {
    fun onLegIntStateChanged(isChecked: Boolean)
}
