package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The vendor list as the server sends it: each section is keyed by id. parseVendorList fills the
 * lists, ordered by id, that the SDK reads.
 */
@Serializable
class VendorList(
    val vendorListVersion: Int? = null,
    val tcfPolicyVersion: Int? = null,
    val purposes: Map<String, Purpose>? = null,
    val specialPurposes: Map<String, SpecialPurpose>? = null,
    val features: Map<String, Feature>? = null,
    val specialFeatures: Map<String, SpecialFeature>? = null,
    val vendors: Map<String, Vendor>? = null
) {
    @Transient
    var purposesList: List<Purpose>? = null

    @Transient
    var specialPurposesList: List<SpecialPurpose>? = null

    @Transient
    var featuresList: List<Feature>? = null

    @Transient
    var specialFeaturesList: List<SpecialFeature>? = null

    @Transient
    var vendorsList: List<Vendor>? = null

    fun parseVendorList() {
        purposesList = purposes?.values?.sortedBy { it.id }
        specialPurposesList = specialPurposes?.values?.sortedBy { it.id }
        featuresList = features?.values?.sortedBy { it.id }
        specialFeaturesList = specialFeatures?.values?.sortedBy { it.id }
        vendorsList = vendors?.values?.sortedBy { it.id }
    }
}
