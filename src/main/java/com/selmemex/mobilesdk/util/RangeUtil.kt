package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.bits.ranges.BitRange
import com.selmemex.mobilesdk.encoding.BitReader

object RangeUtil {

    /**
     * Reads a 12-bit entry count at start, then the entries: an is-range bit, a 16-bit start and,
     * for a range, a 16-bit end. A range whose start exceeds its end adds no ids.
     */
    fun decodeRanges(start: Int, bits: BitReader): Set<Int> {
        val ids = LinkedHashSet<Int>()
        var offset = start + 12
        repeat(bits.getInt(start, 12)) {
            val isRange = bits.getBit(offset++)
            val first = bits.getInt(offset, 16); offset += 16
            if (isRange) {
                val last = bits.getInt(offset, 16); offset += 16
                ids.addAll(first..last)
            } else {
                ids.add(first)
            }
        }
        return ids
    }

    /**
     * Groups consecutive ids into one entry each, in ascending order: {1, 2, 3, 7} gives 1-3 and 7.
     */
    fun toRanges(ids: Set<Int>): List<BitRange> {
        val ranges = ArrayList<BitRange>()
        var first = 0
        var last = 0
        ids.sorted().forEachIndexed { i, id ->
            if (i > 0 && id == last + 1) {
                last = id
            } else {
                if (i > 0) ranges.add(BitRange(first, last))
                first = id
                last = id
            }
        }
        if (ids.isNotEmpty()) ranges.add(BitRange(first, last))
        return ranges
    }
}
