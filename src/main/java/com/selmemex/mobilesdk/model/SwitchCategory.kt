package com.selmemex.mobilesdk.model

/**
 * A purpose or feature row with its switch. parentType is the list kind (96 to 100, 104 for a
 * disclosure's purposes); forcedDisabled locks the switch.
 */
data class SwitchCategory(
    val id: Int,
    val title: String?,
    val icon: Int,
    var isTurned: Boolean,
    val turnable: Boolean,
    val parentType: Int,
    val forcedDisabled: Boolean = false
)
