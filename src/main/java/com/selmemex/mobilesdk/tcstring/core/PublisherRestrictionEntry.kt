package com.selmemex.mobilesdk.tcstring.core

import kotlinx.serialization.Serializable

/**
 * One publisher restriction record of the core TC string: the purpose, the restriction type (2
 * bits) and the vendors it applies to.
 */
@Serializable
data class PublisherRestrictionEntry(
    val purposeId: Int,
    val restrictionType: Int,
    val vendors: Set<Int>?
)
