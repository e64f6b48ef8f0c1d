package com.selmemex.mobilesdk.tcstring.publishertc

import com.selmemex.mobilesdk.encoding.BitReader

/**
 * Decodes the publisher TC segment.
 */
internal class PublisherTcStringDecoder(private val bits: BitReader) : PublisherTcString {
    override fun toByteArray() = bits.toByteArray()

    override fun getPurposesConsent() = (3 until 3 + 24)
        .filter { bits.getBit(it) }
        .map { it - 3 + 1 }.toSet()

    override fun getPurposesLegitimateInterests() = (27 until 27 + 24)
        .filter { bits.getBit(it) }
        .map { it - 27 + 1 }.toSet()

    /**
     * The legitimate interests field follows the consent field, and both are customPurposeCount()
     * bits long. With a count of 4, consents are read from 57..60 and legitimate interests from
     * 61..64.
     */
    override fun getCustomPurposesConsent() = (57 until 57 + customPurposeCount())
        .filter { bits.getBit(it) }
        .map { it - 57 + 1 }.toSet()

    override fun getCustomPurposesLegitimateInterests() =
        (57 + customPurposeCount() until 57 + customPurposeCount() * 2)
            .filter { bits.getBit(it) }
            .map { it - (57 + customPurposeCount()) + 1 }.toSet()

    /**
     * This 6-bit length at bit 51 caps each custom purpose field at 63 bits.
     */
    fun customPurposeCount() = bits.getInt(51, 6)
}
