/*
 * Checks the colour extensions on views, text views and GradientDrawable. An empty, blank or null
 * colour leaves the current colour as it is, and a hex string such as #FF0000 replaces it.
 */
package com.selmemex.mobilesdk.extensions

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StylingExtensionsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun blankOrMissingTextColourLeavesTheColour() {
        val text = TextView(context).apply { setTextColor(Color.BLUE) }
        text.applyTextColor("")
        text.applyTextColor(null)
        // applyAccentColor with a blank value also leaves the text colour unchanged.
        text.applyAccentColor(" ")
        assertEquals(Color.BLUE, text.currentTextColor)
        text.applyTextColor("#FF0000")
        assertEquals(Color.RED, text.currentTextColor)
    }

    @Test
    fun blankOrMissingBackgroundColourLeavesTheBackground() {
        val view = View(context).apply { setBackgroundColor(Color.BLUE) }
        view.applyBackgroundColor(" ")
        // A null divider colour must leave the background drawable alone.
        view.setDividerColor(null)
        assertEquals(Color.BLUE, (view.background as ColorDrawable).color)
        view.applyBackgroundColor("#00FF00")
        assertEquals(Color.GREEN, (view.background as ColorDrawable).color)

        val shape = GradientDrawable().apply { setColor(Color.BLUE) }
        shape.applyBackgroundColor("")
        shape.applyBackgroundColor(null)
        // The shape's colour is read as the default of its colour state list.
        assertEquals(Color.BLUE, shape.color?.defaultColor)
        shape.applyBackgroundColor("#FF0000")
        assertEquals(Color.RED, shape.color?.defaultColor)
    }
}
