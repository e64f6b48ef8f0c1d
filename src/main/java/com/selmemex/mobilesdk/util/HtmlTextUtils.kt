package com.selmemex.mobilesdk.util

import androidx.core.text.HtmlCompat

object HtmlTextUtils {
    /** The HTML text as styled text; null gives an empty text. */
    fun fromHtml(html: String?): CharSequence =
        HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}
