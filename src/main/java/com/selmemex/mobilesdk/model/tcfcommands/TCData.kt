package com.selmemex.mobilesdk.model.tcfcommands

import com.selmemex.mobilesdk.model.CoreTCStringData

/**
 * The answer to "getTCData": the stored TC string and what it holds.
 */
data class TCData(
    val tcString: String,
    val tcStringData: CoreTCStringData
)
