package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.model.Disclosure

/**
 * Turns the disclosures of a server response into the list the SDK keeps: null entries dropped.
 */
object DisclosureMapper {
    fun map(disclosures: List<Disclosure?>?): List<Disclosure>? = disclosures?.filterNotNull()
}
