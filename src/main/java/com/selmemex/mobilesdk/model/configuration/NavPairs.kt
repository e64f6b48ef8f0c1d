package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/** The item a navigation tab shows: its id, list kind and position. */
@Serializable
data class NavPairs(
    val id: Int? = null,
    val listOf: Int? = null,
    val position: Int? = null
)
