package com.selmemex.mobilesdk.tcstring.core

import android.util.Base64
import com.selmemex.mobilesdk.encoding.BitReader
import com.selmemex.mobilesdk.model.CoreTCStringData
import com.selmemex.mobilesdk.util.RangeUtil
import com.selmemex.mobilesdk.util.TcStringBitEncoder

/**
 * The fields of a core TC segment. Times are milliseconds since the epoch, kept to deciseconds.
 */
interface TcString {
    fun toByteArray(): ByteArray

    fun getPublisherPurposesConsent(): Set<Int>

    fun getPublisherPurposesLegitimateInterests(): Set<Int>

    fun getVendorConsents(): Set<Int>

    fun getCmpId(): Int

    fun getCmpVersion(): Int

    fun getConsentScreen(): Int

    fun getConsentLanguage(): String

    fun getVendorListVersion(): Int

    fun getPolicyVersion(): Int

    fun isServiceSpecific(): Boolean

    fun isUseNonStandardStacks(): Boolean

    fun getSpecialFeatureOptIns(): Set<Int>

    fun getPublisherCountryCode(): String

    fun getCreated(): Long

    fun getLastUpdated(): Long

    fun isPurposeOneTreatment(): Boolean

    fun getVendorLegitimateInterests(): Set<Int>

    fun getPublisherRestrictions(): Set<PublisherRestrictionEntry>
}

// A TC string segment is its bytes in web-safe base64 without padding.
private const val BASE64_FLAGS = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP

/**
 * Writes the core segment (version 2) at the offsets of TcStringDecoder's layout table. Absent
 * fields are written as zero, false or empty.
 */
internal fun encodeCoreTcString(data: CoreTCStringData): String {
    val bits = BitReader(ByteArray(0))
    bits.setInt(0, 6, 2)
    bits.setInstantToEpoch(6, 36, data.recordCreated ?: 0)
    bits.setInstantToEpoch(42, 36, data.recordUpdated ?: 0)
    bits.setInt(78, 12, data.cmpId ?: 0)
    bits.setInt(90, 12, data.cmpVersion ?: 0)
    bits.setInt(102, 6, data.consentScreenId ?: 0)
    bits.setSixBitString(108, 12, data.consentLanguage ?: "AA")
    bits.setInt(120, 12, data.vendorListVersion ?: 0)
    bits.setInt(132, 6, data.tcfPolicy ?: 0)
    writeBit(bits, 138, data.isServiceSpecific == true)
    writeBit(bits, 139, data.useNonStandardStacks == true)
    writeFixedField(bits, 140, 12, data.specialFeaturesAllowed)
    writeFixedField(bits, 152, 24, data.purposesAllowed)
    writeFixedField(bits, 176, 24, data.purposesLIAllowed)
    writeBit(bits, 200, data.purposeOneTreatment == true)
    bits.setSixBitString(201, 12, data.publisherCountryCode ?: "AA")

    // Vendor consents at 213, then the vendor legitimate interests section, each a 16-bit max id,
    // the encoding-type bit and the field.
    var index = writeVendorSection(bits, 213, data.vendorsAllowed ?: emptySet())
    index = writeVendorSection(bits, index, data.vendorLIAllowed ?: emptySet())

    val restrictions = data.restrictions ?: emptySet()
    bits.setInt(index, 12, restrictions.size)
    index += 12
    restrictions.forEach { restriction ->
        bits.setInt(index, 6, restriction.purposeId)
        bits.setInt(index + 6, 2, restriction.restrictionType)
        index = TcStringBitEncoder.writeRangeEntries(
            bits, index + 8, RangeUtil.toRanges(restriction.vendors ?: emptySet())
        )
    }
    return Base64.encodeToString(bits.toByteArray(), BASE64_FLAGS)
}

/**
 * Reads a core segment written by encodeCoreTcString (or any core TC string) through
 * TcStringDecoder.
 */
internal fun decodeCoreTcString(tcString: String): CoreTCStringData =
    with(TcStringDecoder(BitReader(Base64.decode(tcString, BASE64_FLAGS)))) {
        CoreTCStringData(
            recordCreated = getCreated(),
            recordUpdated = getLastUpdated(),
            cmpId = getCmpId(),
            cmpVersion = getCmpVersion(),
            consentScreenId = getConsentScreen(),
            consentLanguage = getConsentLanguage(),
            vendorListVersion = getVendorListVersion(),
            tcfPolicy = getPolicyVersion(),
            isServiceSpecific = isServiceSpecific(),
            useNonStandardStacks = isUseNonStandardStacks(),
            specialFeaturesAllowed = getSpecialFeatureOptIns(),
            purposesAllowed = getPublisherPurposesConsent(),
            purposesLIAllowed = getPublisherPurposesLegitimateInterests(),
            purposeOneTreatment = isPurposeOneTreatment(),
            publisherCountryCode = getPublisherCountryCode(),
            vendorsAllowed = getVendorConsents(),
            vendorLIAllowed = getVendorLegitimateInterests(),
            restrictions = getPublisherRestrictions()
        )
    }

private fun writeBit(bits: BitReader, index: Int, value: Boolean) =
    if (value) bits.setBit(index) else bits.unsetBit(index)

// Bit offset + n - 1 holds id n, for ids 1..length.
private fun writeFixedField(bits: BitReader, offset: Int, length: Int, ids: Set<Int>?) =
    (0 until length).forEach { writeBit(bits, offset + it, ids?.contains(it + 1) == true) }

/**
 * Writes the 16-bit max id, the encoding-type bit and the field, and returns the index after it.
 * Ranges are written only when getVendorBitsLength finds them shorter than the bitfield, as
 * TcStringDecoder takes that shorter length to find the end of the field.
 */
private fun writeVendorSection(bits: BitReader, index: Int, ids: Set<Int>): Int {
    val maxId = ids.maxOrNull() ?: 0
    val ranges = RangeUtil.toRanges(ids)
    val rangeEncoded = TcStringBitEncoder.getVendorBitsLength(ids, ranges) < maxId
    bits.setInt(index, 16, maxId)
    writeBit(bits, index + 16, rangeEncoded)
    return if (rangeEncoded)
        TcStringBitEncoder.writeRangeEntries(bits, index + 17, ranges)
    else
        TcStringBitEncoder.writeBitField(bits, index + 17, ids.toMutableSet())
}
