package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.model.Vendor

object SortComparators {
    /** IAB vendors before custom vendors, each group by name. */
    val vendorOrder: Comparator<Vendor> = compareBy<Vendor>({ it.isCustom() }, { it.name })
}
