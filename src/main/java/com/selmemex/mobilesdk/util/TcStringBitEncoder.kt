/*
 * Writes vendor ID sets into a BitReader either as bit fields or as range lists led by a 12-bit
 * count, and computes the bit lengths of those encodings, including publisher restriction
 * segments. It also renders sets as strings with one character per ID, from 1 up to the highest.
 */
package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.encoding.BitReader
import com.selmemex.mobilesdk.bits.ranges.BitRange
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import kotlin.math.min

class TcStringBitEncoder {
    companion object {

        /**
         * Writes one bit per vendor ID from 1 to the highest in the set, starting at i, and
         * returns the index after the field. Example: {1,3} at i=10 sets bit 10, clears 11, sets
         * 12 and returns 13, while an empty set writes nothing and returns i.
         */
        fun writeBitField(bits: BitReader, i: Int, vendorsBitField: MutableSet<Int>) = with(vendorsBitField.maxOrNull() ?: 0) {
            (0 until this).forEach {
                when (vendorsBitField.contains(it + 1)) {
                    true -> bits.setBit(i + it)
                    false -> bits.unsetBit(i + it)
                }
            }
            i + this
        }

        /**
         * Writes the range count in 12 bits, lets each range encode itself from the advancing
         * index, and returns the index after the last range.
         */
        fun writeRangeEntries(bits: BitReader, i: Int, ranges: List<BitRange>): Int {
            var index = i
            bits.setInt(index, 12, ranges.size)
            index += 12
            ranges.forEach { entry -> index = entry.encode(bits, index) }
            return index
        }


        /**
         * Takes the smaller of the bit-field length (the highest ID) and the range encoding's
         * length, so a highest ID of 40 with ranges totalling 30 bits gives 30.
         */
        fun getVendorBitsLength(vendorBits: Set<Int>, vendorRanges: List<BitRange>): Int {

            return min(vendorBits.maxOrNull() ?: 0, getRangesSize(vendorRanges))
        }

        /**
         * When i is zero or less, this returns an empty string without reading set; otherwise set
         * must not be null.
         */
        fun toBitString(i: Int, set: MutableSet<Int>?): String {
            val builder = StringBuilder()
            (0 until i).forEach { x ->
                builder.append(if (set!!.contains(x + 1)) "1" else "0")
            }
            return builder.toString()
        }


        /**
         * Example: vendors {1,3} give the restriction type, then "_", then the type again, and
         * null vendors give an empty string.
         */
        fun toRestrictionString(restriction: PublisherRestrictionEntry): String {
            val builder = StringBuilder()
            (0 until (restriction.vendors?.maxOrNull() ?: 0)).forEach { x ->
                builder.append(if (restriction.vendors!!.contains(x + 1)) restriction.restrictionType else "_")
            }
            return builder.toString()
        }

        fun getEncodedSize(publisherRestrictions: Set<PublisherRestrictionEntry?>?): Int {
            // The 12-bit count starts the total, so a null set yields 12, and a null entry is
            // sized as an entry with no vendors.
            var bitLength = 12

            publisherRestrictions?.forEach { entry ->
                val bitRanges = RangeUtil.toRanges(entry?.vendors ?: emptySet())
                // each entry adds 8 bits on top of its range encoding
                bitLength += getRangesSize(bitRanges) + 8
            }
            return bitLength
        }

        private fun getRangesSize(bitRanges: List<BitRange>): Int {
            // An empty list still costs the 12-bit count.
            return bitRanges.fold(12) { acc, bitRange -> acc + bitRange.bitLength() }
        }

    }
}
