package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * A feature of the vendor list, with its texts per language code.
 */
@Serializable
data class Feature(
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val descriptionLegal: String? = null,
    val translations: Map<String, Translation>? = null
) {
    fun getTranslated(language: String): Translation =
        Translation.pick(translations, language, name, description, descriptionLegal)

    object Icons {
        // The icons are not drawn yet, so every id has none (0).
        fun getIconById(id: Int): Int = 0
    }
}
