package com.selmemex.mobilesdk.model

import androidx.annotation.DrawableRes

/**
 * A topic of the privacy information screen: its descriptions and, when the topic lists them, the
 * purposes shown under it.
 */
data class Category(
    val title: String,
    @DrawableRes val icon: Int,
    val descriptions: List<Description>,
    val purposes: List<ConsentNotice> = listOf(),
    val isAuditId: Boolean = false,
    var expanded: Boolean = false
)
