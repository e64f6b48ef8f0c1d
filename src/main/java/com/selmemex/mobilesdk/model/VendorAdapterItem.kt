package com.selmemex.mobilesdk.model

/**
 * One row of the purpose details and vendor lists. listOf tells the row kind; isTurned is the
 * row's switch state, null for rows without a switch.
 */
data class VendorAdapterItem(
    val id: Int? = null,
    val title: String? = null,
    var isTurned: Boolean? = null,
    val listOf: Int,
    val isICON: Boolean = false,
    val hasBrandDisabled: Boolean = false
)
