/*
 * Holds the fields of one consent record in a single kotlinx-serializable data class, and every
 * property is nullable, so a partly filled record can still be built and serialized.
 */
package com.selmemex.mobilesdk.model

import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import kotlinx.serialization.Serializable

/**
 * Being a data class, equality and copy cover all eighteen properties, and the Set properties
 * compare by membership, not order; PublisherRestrictionEntry must itself be serializable for this
 * annotation to compile.
 */
@Serializable
data class CoreTCStringData(
    val recordCreated: Long?,
    val recordUpdated: Long?,
    val cmpId: Int?,
    val cmpVersion: Int?,
    val consentScreenId: Int?,
    val consentLanguage: String?,
    val vendorListVersion: Int?,
    val tcfPolicy: Int?,
    val isServiceSpecific: Boolean?,
    val useNonStandardStacks: Boolean?,
    val specialFeaturesAllowed: Set<Int>?,
    val purposesAllowed: Set<Int>?,
    val purposesLIAllowed: Set<Int>?,
    val purposeOneTreatment: Boolean?,
    val publisherCountryCode: String?,
    val vendorsAllowed: Set<Int>?,
    val vendorLIAllowed: Set<Int>?,
    val restrictions: Set<PublisherRestrictionEntry>?
)
