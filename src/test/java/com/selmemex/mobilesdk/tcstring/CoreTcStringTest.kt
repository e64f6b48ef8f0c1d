/*
 * Round-trips core TC strings through encodeCoreTcString and decodeCoreTcString, and reads the bit
 * layout directly at fixed offsets. It also checks which vendor encoding, bitfield or range, each
 * section gets. An all-null input checks that absent fields come back as zero and empty sets.
 */
package com.selmemex.mobilesdk.tcstring

import android.util.Base64
import com.selmemex.mobilesdk.encoding.BitReader
import com.selmemex.mobilesdk.model.CoreTCStringData
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import com.selmemex.mobilesdk.tcstring.core.TcStringDecoder
import com.selmemex.mobilesdk.tcstring.core.decodeCoreTcString
import com.selmemex.mobilesdk.tcstring.core.encodeCoreTcString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreTcStringTest {
    /**
     * Vendors {2, 5, 8} fit an 8-bit field, while legitimate interests 100 to 200 form one run, so
     * the two sections take different encodings.
     */
    private val data = CoreTCStringData(
        recordCreated = 1_700_000_000_100, recordUpdated = 1_700_000_123_400,
        cmpId = 300, cmpVersion = 4, consentScreenId = 2, consentLanguage = "en",
        vendorListVersion = 150, tcfPolicy = 4, isServiceSpecific = true, useNonStandardStacks = false,
        specialFeaturesAllowed = setOf(1, 2), purposesAllowed = setOf(1, 3, 24), purposesLIAllowed = setOf(2, 7),
        purposeOneTreatment = true, publisherCountryCode = "DE",
        vendorsAllowed = setOf(2, 5, 8), vendorLIAllowed = (100..200).toSet(),
        restrictions = setOf(PublisherRestrictionEntry(2, 1, setOf(3, 4, 5, 9)), PublisherRestrictionEntry(7, 0, emptySet()))
    )

    private fun bitsOf(tcString: String) = BitReader(Base64.decode(tcString, Base64.URL_SAFE or Base64.NO_PADDING))

    @Test
    fun bitfieldVendorsAndRangeLegitimateInterestsSitAtTheLayoutOffsetsAndReadBack() {
        val tcString = encodeCoreTcString(data)
        assertFalse(tcString.contains('=') || tcString.contains('+') || tcString.contains('/'))
        assertEquals(data, decodeCoreTcString(tcString))

        // The layout table, read without the decoder: version, vendor max id and type, the field
        // of max-id bits, then the LI section (max id, type, one range entry), then 2 restrictions.
        val bits = bitsOf(tcString)
        assertEquals(2, bits.getInt(0, 6))
        // The created time is stored in units of 100 ms, so 1_700_000_000_100 ms is 17_000_000_001
        // units.
        assertEquals(17_000_000_001L * 100, bits.getInstantFromEpoch(6, 36))
        assertEquals(300, bits.getInt(78, 12))
        // The language is written as upper-case six-bit letters.
        assertEquals("EN", bits.getSixBitString(108, 12))
        assertEquals(8, bits.getInt(213, 16))
        // A clear type bit means bitfield; the field then spans bits 230 to 237, one bit per id up
        // to the max id 8.
        assertFalse(bits.getBit(229))
        // Vendor id n sits at bit 229 + n, so ids 2, 5 and 8 give bits 231, 234 and 237.
        assertEquals(listOf(231, 234, 237), (230 until 238).filter { bits.getBit(it) })
        assertEquals(200, bits.getInt(238, 16))
        // The LI section picks a range because one range entry takes 12 + 33 bits against 200
        // field bits.
        assertTrue(bits.getBit(254))
        assertEquals(1, bits.getInt(255, 12))
        assertTrue(bits.getBit(267))
        assertEquals(100, bits.getInt(268, 16))
        assertEquals(200, bits.getInt(284, 16))
        // The count, flag, start and end take bits 255 to 299, so the restriction count begins at
        // 300.
        assertEquals(2, bits.getInt(300, 12))
    }

    @Test
    fun rangeVendorsAndBitfieldLegitimateInterestsReadBack() {
        // Vendors up to 1005 would need 1005 field bits but only three range entries, 12 + 33 + 17
        // + 33 = 95 bits. Ids {2, 4} fit in 4 field bits, against 46 bits as ranges.
        val ranged = data.copy(
            vendorsAllowed = (1..300).toSet() + 400 + (1000..1005),
            vendorLIAllowed = setOf(2, 4),
            restrictions = setOf(PublisherRestrictionEntry(1, 2, (10..20).toSet() + 30))
        )
        val tcString = encodeCoreTcString(ranged)
        with(TcStringDecoder(bitsOf(tcString))) {
            assertTrue(isVendorRangeEncoded())
            assertFalse(isLegIntRangeEncoded())
            assertEquals(4, readLegIntMaxVendorId())
        }
        assertEquals(ranged, decodeCoreTcString(tcString))

        // A tie between the two lengths keeps the bitfield; 1..45 as one range is 12 + 33 bits.
        val tie = data.copy(vendorsAllowed = (1..45).toSet())
        assertFalse(TcStringDecoder(bitsOf(encodeCoreTcString(tie))).isVendorRangeEncoded())
        assertEquals(tie, decodeCoreTcString(encodeCoreTcString(tie)))
    }

    @Test
    fun absentFieldsAreWrittenAsZeroAndEmpty() {
        val empty = decodeCoreTcString(
            encodeCoreTcString(CoreTCStringData(null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null))
        )
        assertEquals(0, empty.cmpId)
        assertEquals(emptySet<Int>(), empty.purposesAllowed)
        assertEquals(emptySet<Int>(), empty.vendorsAllowed)
        assertEquals(emptySet<Int>(), empty.vendorLIAllowed)
        assertEquals(emptySet<PublisherRestrictionEntry>(), empty.restrictions)
    }
}
