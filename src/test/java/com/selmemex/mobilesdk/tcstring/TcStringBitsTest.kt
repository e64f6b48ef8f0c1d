/*
 * Checks the bit-level TC string helpers against hand-built bit patterns. A BitReader is filled
 * bit by bit, then either decoded by PublisherTcStringDecoder or compared with what
 * TcStringBitEncoder and RangeUtil write and size. Bit 0 is the most significant bit of the first
 * byte.
 */
package com.selmemex.mobilesdk.tcstring

import com.selmemex.mobilesdk.encoding.BitReader
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import com.selmemex.mobilesdk.tcstring.publishertc.PublisherTcStringDecoder
import com.selmemex.mobilesdk.util.RangeUtil
import com.selmemex.mobilesdk.util.TcStringBitEncoder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TcStringBitsTest {

    @Test
    fun publisherSegmentIsReadFromItsBits() {
        val bits = BitReader(ByteArray(0))
        // Bits 0-2 hold 3. Two 24-bit purpose fields start at 3 and 27, so bit 3 is purpose 1 and
        // bit 28 is purpose 2. The 6-bit count at 51 gives 4 custom purposes, with consent bits
        // 57-60 and legitimate interest bits 61-64.
        bits.setInt(0, 3, 3)
        bits.setBit(3); bits.setBit(7) // consent to purposes 1 and 5
        bits.setBit(28) // legitimate interest in purpose 2
        bits.setInt(51, 6, 4)
        bits.setBit(57) // first field: consents {1}
        bits.setBit(63); bits.setBit(64) // second field: legitimate interests {3, 4}

        with(PublisherTcStringDecoder(BitReader(bits.toByteArray()))) {
            assertEquals(setOf(1, 5), getPurposesConsent())
            assertEquals(setOf(2), getPurposesLegitimateInterests())
            assertEquals(setOf(1), getCustomPurposesConsent())
            assertEquals(setOf(3, 4), getCustomPurposesLegitimateInterests())
        }
    }

    @Test
    fun bitReaderGrowsAndKeepsMostSignificantBitFirst() {
        val bits = BitReader(ByteArray(0))
        bits.setInt(0, 6, 2)
        // Value 2 in six bits is 000010, which reads 0x08 once padded to a whole byte.
        assertArrayEquals(byteArrayOf(0x08), bits.toByteArray())
        // Even clearing a bit grows the buffer, since bit 17 lies in the third byte.
        bits.unsetBit(17)
        assertEquals(3, bits.toByteArray().size)
        bits.setSixBitString(4, 12, "fr")
        // The string is written in lower case and read back in upper case.
        assertEquals("FR", bits.getSixBitString(4, 12))
    }

    @Test
    fun encoderWritesBitfieldsAndRanges() {
        val bits = BitReader(ByteArray(0))
        bits.setBit(11)
        // Writes ids 1..3 at bits 10-12 and returns the next offset. Bit 11 was set beforehand, so
        // reading it back as false shows that absent ids are written as zeros. An empty set writes
        // nothing and returns its offset unchanged.
        assertEquals(13, TcStringBitEncoder.writeBitField(bits, 10, mutableSetOf(1, 3)))
        assertEquals(listOf(true, false, true), (10..12).map { bits.getBit(it) })
        assertEquals(20, TcStringBitEncoder.writeBitField(bits, 20, mutableSetOf()))

        val ids = setOf(7, 1, 2, 3, 9, 10)
        val ranges = RangeUtil.toRanges(ids)
        assertEquals(listOf(1 to 3, 7 to 7, 9 to 10), ranges.map { it.start to it.end })
        // A range takes a flag plus two 16-bit ids (33 bits), and a single id takes a flag plus
        // one id (17 bits).
        assertEquals(listOf(33, 17, 33), ranges.map { it.bitLength() })
        // A 12-bit entry count, then 33 + 17 + 33 = 83 bits.
        assertEquals(40 + 12 + 83, TcStringBitEncoder.writeRangeEntries(bits, 40, ranges))
        assertEquals(ids, RangeUtil.decodeRanges(40, bits))
    }

    @Test
    fun encoderChoosesTheShorterLengthAndSizesRestrictions() {
        val wide = (1..100).toSet()
        // The range form, 12 + 33 = 45 bits, beats a 100-bit field. For {1, 3} the 3-bit field
        // beats 12 + 17 + 17 = 46.
        assertEquals(12 + 33, TcStringBitEncoder.getVendorBitsLength(wide, RangeUtil.toRanges(wide)))
        val sparse = setOf(1, 3)
        assertEquals(3, TcStringBitEncoder.getVendorBitsLength(sparse, RangeUtil.toRanges(sparse)))

        // A 12-bit restriction count comes first. Each restriction adds 8 bits, a 12-bit vendor
        // count and its range entries, and null vendors add no entries.
        assertEquals(12, TcStringBitEncoder.getEncodedSize(null))
        assertEquals(
            12 + (8 + 12 + 33) + (8 + 12 + 17),
            TcStringBitEncoder.getEncodedSize(
                setOf(PublisherRestrictionEntry(1, 0, setOf(1, 2, 3)), PublisherRestrictionEntry(2, 1, setOf(5)))
            )
        )
        assertEquals(12 + 20, TcStringBitEncoder.getEncodedSize(setOf(PublisherRestrictionEntry(1, 0, null))))
    }
}
