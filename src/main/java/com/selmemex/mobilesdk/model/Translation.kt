package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * The name and descriptions of a purpose or feature in one language. formattedName is the name
 * ready for display, empty when there is no name.
 */
@Serializable
data class Translation(
    val name: String? = null,
    val formattedName: String = name ?: "",
    val description: String? = null,
    val descriptionLegal: String? = null
) {
    internal companion object {
        /**
         * The translation for the language; each text it lacks falls back to the vendor list's own.
         */
        fun pick(
            translations: Map<String, Translation>?,
            language: String,
            name: String?,
            description: String?,
            descriptionLegal: String?
        ): Translation {
            val translated = translations?.get(language)
            val translatedName = translated?.name ?: name
            return Translation(
                translatedName,
                translatedName ?: "",
                translated?.description ?: description,
                translated?.descriptionLegal ?: descriptionLegal
            )
        }
    }
}
