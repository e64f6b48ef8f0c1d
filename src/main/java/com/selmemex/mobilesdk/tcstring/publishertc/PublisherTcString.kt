package com.selmemex.mobilesdk.tcstring.publishertc

/**
 * The fields of a publisher TC segment.
 */
interface PublisherTcString {
    fun toByteArray(): ByteArray

    fun getPurposesConsent(): Set<Int>

    fun getPurposesLegitimateInterests(): Set<Int>

    fun getCustomPurposesConsent(): Set<Int>

    fun getCustomPurposesLegitimateInterests(): Set<Int>
}
