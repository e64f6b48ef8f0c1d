package com.selmemex.mobilesdk.extensions

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils

/*
 * The styling of the consent screens. Colours are the configuration's strings, in any form
 * Color.parseColor takes (such as "#RRGGBB"): a null or blank colour leaves the view as it is, a
 * malformed one throws IllegalArgumentException.
 */

fun View.applyBackgroundColor(color: String?) {
    if (color.isNullOrBlank()) return
    setBackgroundColor(Color.parseColor(color))
}

fun GradientDrawable.applyBackgroundColor(color: String?) {
    if (color.isNullOrBlank()) return
    setColor(Color.parseColor(color))
}

fun TextView.applyTextColor(color: String?) {
    if (color.isNullOrBlank()) return
    setTextColor(Color.parseColor(color))
}

/** The accent colour while the view is pressed or selected; the current text colour otherwise. */
fun TextView.applyAccentColor(color: String?) {
    if (color.isNullOrBlank()) return
    val accent = Color.parseColor(color)
    setTextColor(
        ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_selected),
                intArrayOf()
            ),
            intArrayOf(accent, accent, currentTextColor)
        )
    )
}

fun View.setDividerColor(color: String?) = applyBackgroundColor(color)

fun TextView.applyText(text: String) {
    this.text = text
}

/** Shows the text underlined, as a link. */
fun TextView.applyLinkText(text: String?) {
    this.text = SpannableString(text ?: "").apply {
        setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/**
 * Uses the font of that name from res/font, or else from the assets (at their root or in
 * fonts/, the name taken as the file name). With no such font the typeface stays as it is.
 */
fun TextView.applyFont(fontName: String?) {
    if (fontName.isNullOrBlank()) return
    val fontId = resources.getIdentifier(fontName, "font", context.packageName)
    val font = if (fontId != 0) {
        ResourcesCompat.getFont(context, fontId)
    } else {
        listOf(fontName, "fonts/$fontName")
            .firstOrNull { path -> runCatching { context.assets.open(path).close() }.isSuccess }
            ?.let { path -> Typeface.createFromAsset(context.assets, path) }
    }
    font?.let { typeface = it }
}

/** Sets the drawable named iconName as the left icon, or the one named fallbackName if missing. */
fun TextView.applyIcon(iconName: String, fallbackName: String) {
    val iconId = resources.getIdentifier(iconName, "drawable", context.packageName)
        .takeIf { it != 0 }
        ?: resources.getIdentifier(fallbackName, "drawable", context.packageName)
    setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0)
}

/** Sets the start (left) and end (right) icons; 0 for none. */
fun TextView.addStartDrawable(@DrawableRes start: Int, @DrawableRes end: Int) {
    setCompoundDrawablesWithIntrinsicBounds(start, 0, end, 0)
}

fun Context.isDarkTheme(): Boolean =
    resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES

/**
 * Tints the switch: the theme's accent colour when on, and a grey for the light or the dark theme
 * when off.
 */
fun SwitchCompat.styleSwitch(isDarkTheme: Boolean, context: Context) {
    val accent = TypedValue().also {
        context.theme.resolveAttribute(androidx.appcompat.R.attr.colorAccent, it, true)
    }.data
    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
    thumbTintList = ColorStateList(
        states,
        intArrayOf(accent, if (isDarkTheme) 0xFFBDBDBD.toInt() else 0xFFF1F1F1.toInt())
    )
    trackTintList = ColorStateList(
        states,
        intArrayOf(
            ColorUtils.setAlphaComponent(accent, 0x4D),
            if (isDarkTheme) 0x4DFFFFFF else 0x42000000
        )
    )
}
