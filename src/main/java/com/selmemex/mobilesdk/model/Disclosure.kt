/*
 * Serializable disclosure record; every field defaults to null, so missing keys still decode.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class Disclosure(
    val identifier: String? = null,
    val type: DisclosureType? = null,
    val maxAgeSeconds: Long? = null,
    val domain: String? = null,
    val purposes: List<Int>? = null,
)
