package com.selmemex.mobilesdk.bits.ranges

import com.selmemex.mobilesdk.encoding.BitReader

/**
 * One entry of a range-encoded id list: a single id when start equals end, a range otherwise.
 */
class BitRange(val start: Int, val end: Int) {
    private val isRange get() = start != end

    /**
     * Writes the is-range bit, the 16-bit start and, for a range, the 16-bit end at index, and
     * returns the index after them.
     */
    fun encode(bits: BitReader, index: Int): Int {
        if (isRange) bits.setBit(index) else bits.unsetBit(index)
        bits.setInt(index + 1, 16, start)
        if (isRange) {
            bits.setInt(index + 17, 16, end)
        }
        return index + bitLength()
    }

    fun bitLength() = if (isRange) 33 else 17
}
