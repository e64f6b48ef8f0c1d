package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.R

class IconResources private constructor() {

    /** The topic icon names a configuration may give, to their drawables. */
    fun drawableIds(): Map<String, Int> = mapOf(
        "ic_1" to R.drawable.ic_1,
        "ic_2" to R.drawable.ic_2,
        "ic_3" to R.drawable.ic_3,
        "ic_11" to R.drawable.ic_11
    )

    companion object {
        val instance = IconResources()
    }
}
