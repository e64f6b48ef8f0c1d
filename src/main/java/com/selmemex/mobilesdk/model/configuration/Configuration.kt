package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * The configuration the server holds for an SDK key: UI colours and fonts, the publisher, the
 * texts per language code and the privacy information topics per language code.
 */
@Serializable
data class Configuration(
    val uiConfig: UiConfig? = null,
    val consentDataConfig: ConsentDataConfig? = null,
    val defaultLocale: String? = null,
    val localization: Map<String, LangLocalization>? = null,
    val topics: Topics? = null
)

@Serializable
data class UiConfig(
    val backgroundColor: String? = null,
    val secondaryBackgroundColor: String? = null,
    val paragraphFontColor: String? = null,
    val accentFontColor: String? = null,
    val tabTitleFontColor: String? = null,
    val globalUiConfig: GlobalUiConfig? = null
)

@Serializable
data class GlobalUiConfig(
    val androidCustomFont: AndroidCustomFont? = null
)

@Serializable
data class AndroidCustomFont(
    val androidRegularFontName: String? = null,
    val androidBoldFontName: String? = null,
    val androidSemiBoldFontName: String? = null
)

@Serializable
data class ConsentDataConfig(
    val publisher: PublisherConfig? = null
)

/**
 * The publisher's own claims: purposes under consent and under legitimate interest, special
 * purposes, features, and the purposes the user cannot switch off.
 */
@Serializable
data class PublisherConfig(
    val name: String? = null,
    val policyUrl: String? = null,
    val enabled: Boolean? = null,
    val purposes: List<Int>? = null,
    val legIntPurposes: List<Int>? = null,
    val specialPurposes: List<Int>? = null,
    val features: List<Int>? = null,
    val lockedPurposes: List<Int>? = null
)
