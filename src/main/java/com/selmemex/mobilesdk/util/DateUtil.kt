package com.selmemex.mobilesdk.util

import java.util.Locale

/** Formats durations in the words of the locale's language; languages without words use English. */
class DateUtil(private val locale: Locale) {

    /**
     * Seconds as days, hours, minutes and seconds, leaving out the parts that are zero, e.g.
     * "1 day" or "2 hours 30 minutes"; 0 gives "0 seconds".
     */
    fun toReadablePeriod(seconds: Long): String {
        val words = UNIT_WORDS[locale.language] ?: UNIT_WORDS.getValue("en")
        val amounts = listOf(seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60)
        val parts = amounts.mapIndexedNotNull { unit, amount ->
            if (amount == 0L) null
            else "$amount ${if (amount == 1L) words[unit].first else words[unit].second}"
        }
        return if (parts.isEmpty()) "0 ${words[3].second}" else parts.joinToString(" ")
    }

    private companion object {
        // Singular and plural of day, hour, minute and second, by language code.
        val UNIT_WORDS = mapOf(
            "en" to listOf("day" to "days", "hour" to "hours", "minute" to "minutes", "second" to "seconds"),
            "de" to listOf("Tag" to "Tage", "Stunde" to "Stunden", "Minute" to "Minuten", "Sekunde" to "Sekunden")
        )
    }
}
