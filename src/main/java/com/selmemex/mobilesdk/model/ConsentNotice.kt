package com.selmemex.mobilesdk.model

import androidx.annotation.DrawableRes

/**
 * A tappable purpose entry: listOf is the list kind (96 to 100) and position its place in that
 * list.
 */
data class ConsentNotice(
    val id: Int,
    val title: String?,
    @DrawableRes val iconResource: Int,
    val listOf: Int,
    val position: Int
)
