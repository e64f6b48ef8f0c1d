/*
 * Checks that DateUtil writes a count of seconds as words: largest unit first, singular for one,
 * and zero units left out except for a zero total. German locales get German words, and French
 * gets English.
 */
package com.selmemex.mobilesdk.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class DateUtilTest {

    @Test
    fun periodsInEnglish() {
        val english = DateUtil(Locale.ENGLISH)
        assertEquals("1 day", english.toReadablePeriod(86400))
        assertEquals("2 hours 30 minutes", english.toReadablePeriod(9000))
        // 90061 is 86400 + 3600 + 60 + 1, so it gives one of each unit.
        assertEquals("1 day 1 hour 1 minute 1 second", english.toReadablePeriod(90061))
        assertEquals("365 days", english.toReadablePeriod(31536000))
        assertEquals("0 seconds", english.toReadablePeriod(0))
    }

    @Test
    fun periodsInTheLocalesLanguageWithEnglishForOthers() {
        assertEquals("2 Tage 1 Sekunde", DateUtil(Locale.GERMANY).toReadablePeriod(172801))
        assertEquals("1 Stunde 5 Minuten", DateUtil(Locale.forLanguageTag("de")).toReadablePeriod(3900))
        assertEquals("3 minutes", DateUtil(Locale.FRENCH).toReadablePeriod(180))
    }
}
