package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * One privacy information topic. With displayPurposes true the purposes are listed under it.
 */
@Serializable
data class LangTopic(
    val title: String? = null,
    val icon: String? = null,
    val text: String? = null,
    val tip: String? = null,
    val displayPurposes: Boolean? = null,
    val expanded: Boolean? = null
)
