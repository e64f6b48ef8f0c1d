package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * The texts of the consent UI in one language. A key missing from the configuration is null.
 */
@Serializable
data class LangLocalization(
    val identifier: String? = null,
    val type: String? = null,
    val maxAgeSeconds: String? = null,
    val domain: String? = null,
    val purposes: String? = null,
    val vendors: String? = null,
    val privacyInformationSubtitle: String? = null,
    val privacyInformationDescription: String? = null,
    val auditIdExplanation: String? = null,
    val auditIdTitle: String? = null,
    val purposesDetailsDescription: String? = null,
    val specialPurposeDetailsDescription: String? = null,
    val featureDetailsDescription: String? = null,
    val specialFeaturesDetailsDescription: String? = null,
    val introDescription: String? = null,
    val purposeDetailsRequiringConsentFor: String? = null,
    val featureDetailsProcessingDataFor: String? = null,
    val thirdPartyVendors: String? = null,
    val purposeDetailsClaimingLegitimateInterestFor: String? = null,
    val purposesDetailsTitle: String? = null,
    val specialPurposeDetailsTitle: String? = null,
    val featureDetailsTitle: String? = null,
    val specialFeaturesDetailsTitle: String? = null,
    val publisherDetailsTitle: String? = null,
    val publisherDetailsDescription: String? = null,
    val legitimateInterestNote: String? = null,
    val vendorsDetailsTitle: String? = null,
    val vendorsDetailsDescription: String? = null,
    val cookieMaxAgeSeconds: String? = null,
    val usesNonCookieAccessTrue: String? = null,
    val usesNonCookieAccessFalse: String? = null,
    val iabExplanation: String? = null,
    val deviceStorageDisclosure: String? = null,
    val vendorDetailsRequiringConsentFor: String? = null,
    val vendorDetailsClaimingLegitimateInterestFor: String? = null,
    val vendorDetailsSupportingFeature: String? = null,
    val consent: String? = null,
    val legitimateInterest: String? = null,
    val viewPrivacyPolicy: String? = null,
    val deviceStorageDisclosureNote: String? = null,
    val vendorsTabDescription: String? = null,
    val revokeConsentToAll: String? = null,
    val giveConsentToAll: String? = null
)
