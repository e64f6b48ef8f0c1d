package com.selmemex.mobilesdk.tcstring.core

import com.selmemex.mobilesdk.encoding.BitReader
import com.selmemex.mobilesdk.util.RangeUtil
import com.selmemex.mobilesdk.util.TcStringBitEncoder

/**
 * Reads core TC segment fields at fixed bit offsets from the layout table below. Positions after
 * bit 230 vary, so they are worked out again from earlier fields on every call.
 */
internal class TcStringDecoder(private val bits: BitReader) : TcString {
    override fun toByteArray() = bits.toByteArray()

    /**
     * Bits 152..175 map to purpose IDs 1..24. For example, bit 152 set gives purpose 1 and bit 175
     * gives 24. If no bit is set, the set is empty.
     */
    override fun getPublisherPurposesConsent() =
        (152 until 152 + 24).filter { bits.getBit(it) }.map { it - 152 + 1 }.toSet()

    override fun getPublisherPurposesLegitimateInterests() =
        (176 until 176 + 24).filter { bits.getBit(it) }.map { it - 176 + 1 }.toSet()

    /**
     * Bit 229 selects the encoding. In bitfield mode the field length equals the max vendor ID at
     * bit 213, so a max ID of 5 reads bits 230..234 as vendors 1..5.
     */
    override fun getVendorConsents() =
        if (isVendorRangeEncoded())
            RangeUtil.decodeRanges(230, bits)
        else
            (230 until 230 + readMaxVendorId())
                .filter { bits.getBit(it) }
                .map { it - 230 + 1 }.toSet()

    /*

    ########## TC STRING indices ##########
    CoreString Section Indices:
    6	| 36 | Created
    42	| 36 | Last Updated
    78	| 12 | CMP Id
    90	| 12 | CMP Version
    102	| 06 | Consent Screen
    108	| 12 | Consent Language: IETF tag
    120	| 12 | Vendor List Version
    132	| 06 | TCF Policy Version
    138	| 01 | Is Service Specific
    139	| 01 | Use Non-Standard Stacks
    140	| 12 | Special Feature Opt Ins
    152	| 24 | Purpose Consents
    176	| 24 | Purpose LI Transparency
    200	| 01 | Purpose One Treatment
    201	| 12 | Publisher Country Code
    213	| 16 | Vendor List Max Vendor ID
    229	| 01 | Encoding Type
    230	| var| BitField or Range Encoding

    Vendor Legitimate Interests Section Indices:
    var + 0   | 16 | Max Vendor ID
    var + 16  | 01 | Encoding Type
    var + 17  | var| BitField or Range Encoding

    Publisher Restrictions Section Indices:
    pub + 0   | 12 | Number of Pub Restrictions
    pub + 12  | 06 | Pub Restriction Record 1 - Purpose ID
    pub + 18  | 02 | Pub Restriction Record 1 - Restriction Type
    pub + 20  | 12 | Pub Restriction Record 1 - Number of Vendor ID entries
    pub + 32  | 01 | Pub Restriction Record 1 - Entry 1 - Is Range
    pub + 33  | 16 | Pub Restriction Record 1 - Entry 1 - Start Vendor ID
    pub + 49  | 16 | Pub Restriction Record 1 - Entry 1 - End Vendor ID, only if range

    ########## Access shared core string ##########
    */

    override fun getCmpId() = bits.getInt(78, 12)

    override fun getCmpVersion() = bits.getInt(90, 12)

    override fun getConsentScreen() = bits.getInt(102, 6)

    /**
     * This is two 6-bit letters, lowercased here, while the country code is uppercased.
     */
    override fun getConsentLanguage() = bits.getSixBitString(108, 12).toLowerCase()

    override fun getVendorListVersion() = bits.getInt(120, 12)

    override fun getPolicyVersion() = bits.getInt(132, 6)

    override fun isServiceSpecific() = bits.getBit(138)

    override fun isUseNonStandardStacks() = bits.getBit(139)

    override fun getSpecialFeatureOptIns() =
        (140 until 140 + 12).filter { bits.getBit(it) }.map { it - 140 + 1 }.toSet()

    override fun getPublisherCountryCode() = bits.getSixBitString(201, 12).toUpperCase()

    override fun getCreated() = bits.getInstantFromEpoch(6, 36)

    override fun getLastUpdated() = bits.getInstantFromEpoch(42, 36)

    override fun isPurposeOneTreatment() = bits.getBit(200)

    fun readMaxVendorId() = bits.getInt(213, 16)

    fun readLegIntMaxVendorId() = bits.getInt(vendorSectionEnd(), 16)

    fun isVendorRangeEncoded() = bits.getBit(229)

    fun isLegIntRangeEncoded() = bits.getBit(legIntEncodingTypeOffset())

    // The publisher restrictions follow the vendor legitimate interests section.
    private fun publisherRestrictionsStart() =
        legIntVendorsOffset() +
                when (isLegIntRangeEncoded()) {
                    true -> with(getVendorLegitimateInterests()) {
                        TcStringBitEncoder.getVendorBitsLength(
                            this,
                            RangeUtil.toRanges(this)
                        )
                    }
                    else -> readLegIntMaxVendorId()
                }

    /**
     * This is where the vendor consent field ends, which locates every later section. In range
     * mode it decodes the consents again on each call.
     */
    private fun vendorSectionEnd(): Int =
        230 + when (isVendorRangeEncoded()) {
            true -> with(getVendorConsents()) {
                TcStringBitEncoder.getVendorBitsLength(
                    this,
                    RangeUtil.toRanges(this)
                )
            }
            else -> readMaxVendorId()
        }

    /**
     * Skips the 16-bit max vendor ID of the legitimate interests section, landing on its
     * encoding-type bit.
     */
    private fun legIntEncodingTypeOffset() = vendorSectionEnd() + 16

    override fun getVendorLegitimateInterests() = legIntVendorsOffset().let { legIntStart ->
        when (isLegIntRangeEncoded()) {
            true -> RangeUtil.decodeRanges(legIntStart, bits)
            else -> (legIntStart until legIntStart + readLegIntMaxVendorId())
                .filter { bits.getBit(it) }
                .map { it - legIntStart + 1 }.toSet()
        }
    }

    /**
     * One past the encoding-type bit, where the legitimate interests vendor field begins.
     */
    private fun legIntVendorsOffset() = legIntEncodingTypeOffset() + 1

    override fun getPublisherRestrictions() =
        HashSet<PublisherRestrictionEntry>().apply {
            // A count of zero yields an empty set, since 1..0 has no elements.
            val pubRestrictionsCount = bits.getInt(publisherRestrictionsStart(), 12)

            var offset = publisherRestrictionsStart() + 12

            // Each record is a 6-bit purpose, a 2-bit type and a 12-bit entry count. Its entries
            // are 17 bits for a single ID and 33 bits for a range. The offset advances as each
            // field is read, so the read order must match this layout.
            for (i in 1..pubRestrictionsCount) {
                val purposeId = bits.getInt(offset, 6); offset += 6
                val restrictionType = bits.getInt(offset, 2); offset += 2
                val entryCount = bits.getInt(offset, 12); offset += 12

                // Keeps IDs in read order and drops duplicates from overlapping entries.
                LinkedHashSet<Int>().let { vendorIds ->
                    for (j in 1..entryCount) {
                        val isRange = bits.getBit(offset++)

                        val startVendorId = bits.getInt(offset, 16); offset += 16

                        if (isRange) {
                            val endVendorId = bits.getInt(offset, 16); offset += 16

                            // A range whose start exceeds its end adds no IDs. Its 33 bits are
                            // already consumed, so the following entries stay aligned.
                            if (startVendorId > endVendorId) {
                                continue
                            }
                            (startVendorId..endVendorId).forEach { v ->
                                vendorIds.add(v)
                            }
                        } else {
                            vendorIds.add(startVendorId)
                        }
                    }

                    add(PublisherRestrictionEntry(purposeId, restrictionType, vendorIds))
                }
            }
        }
}
