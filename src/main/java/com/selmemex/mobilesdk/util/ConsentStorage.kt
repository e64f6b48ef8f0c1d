package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.AppState

/**
 * The consent set of an item type: 96 purposes, 100 special features, 101 vendors. Special
 * purposes (97) and features (99) take no consent in the TC string; their sets are kept here
 * for the session only, as is the set of any other type.
 */
object ConsentStorage {
    private val unsaved = mutableMapOf<Int, MutableSet<Int>>()

    fun consentsFor(type: Int): MutableSet<Int> = when (type) {
        96 -> AppState.sdkConfigProvider.purposeConsents()
        100 -> AppState.sdkConfigProvider.specialFeatureConsents()
        101 -> AppState.sdkConfigProvider.vendorConsents()
        else -> unsaved.getOrPut(type) { mutableSetOf() }
    }
}
