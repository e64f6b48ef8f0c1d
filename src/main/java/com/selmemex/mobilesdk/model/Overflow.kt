package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * The vendor list's overflow options of a vendor.
 */
@Serializable
data class Overflow(
    val httpGetLimit: Int? = null
)
