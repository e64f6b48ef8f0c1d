package com.selmemex.mobilesdk.model

import com.selmemex.mobilesdk.R
import kotlinx.serialization.Serializable

/**
 * A special purpose of the vendor list, with its texts per language code.
 */
@Serializable
data class SpecialPurpose(
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val descriptionLegal: String? = null,
    val translations: Map<String, Translation>? = null
) {
    fun getTranslated(language: String): Translation =
        Translation.pick(translations, language, name, description, descriptionLegal)

    object Icons {
        // One placeholder icon serves every id of this kind.
        fun getIconById(id: Int): Int = R.drawable.ic_special_purpose
    }
}
