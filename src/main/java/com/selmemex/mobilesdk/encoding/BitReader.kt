package com.selmemex.mobilesdk.encoding

/**
 * The bits of one TC string segment, most significant bit of each byte first. Reads decode the
 * segment's fields; writes set them and grow the bytes when they go past the end, so a writer can
 * start from an empty array.
 */
class BitReader(bytes: ByteArray) {
    private var bytes: ByteArray = bytes.copyOf()

    // Bytes in use; the array behind them may be longer after growing.
    private var size = bytes.size

    fun toByteArray(): ByteArray = bytes.copyOf(size)

    fun getBit(index: Int): Boolean =
        bytes[index / 8].toInt() and (0x80 ushr (index % 8)) != 0

    fun getInt(offset: Int, length: Int): Int = getLong(offset, length).toInt()

    /**
     * Letters of 6 bits each, 0 for 'A' to 25 for 'Z'.
     */
    fun getSixBitString(offset: Int, length: Int): String =
        (0 until length / 6).map { 'A' + getInt(offset + it * 6, 6) }.joinToString("")

    /**
     * The field holds deciseconds since the epoch; this gives milliseconds since the epoch.
     */
    fun getInstantFromEpoch(offset: Int, length: Int): Long = getLong(offset, length) * 100

    fun setBit(index: Int) {
        ensureSize(index / 8 + 1)
        bytes[index / 8] = (bytes[index / 8].toInt() or (0x80 ushr (index % 8))).toByte()
    }

    fun unsetBit(index: Int) {
        ensureSize(index / 8 + 1)
        bytes[index / 8] = (bytes[index / 8].toInt() and (0x80 ushr (index % 8)).inv()).toByte()
    }

    fun setInt(offset: Int, length: Int, value: Int) = setLong(offset, length, value.toLong())

    fun setSixBitString(offset: Int, length: Int, value: String) =
        (0 until length / 6).forEach { setInt(offset + it * 6, 6, value[it].uppercaseChar() - 'A') }

    /**
     * Writes milliseconds since the epoch as deciseconds, the unit getInstantFromEpoch reads.
     */
    fun setInstantToEpoch(offset: Int, length: Int, millis: Long) = setLong(offset, length, millis / 100)

    private fun getLong(offset: Int, length: Int): Long =
        (0 until length).fold(0L) { acc, it -> (acc shl 1) or (if (getBit(offset + it)) 1L else 0L) }

    private fun setLong(offset: Int, length: Int, value: Long) =
        (0 until length).forEach {
            if ((value ushr (length - 1 - it)) and 1L == 1L) setBit(offset + it) else unsetBit(offset + it)
        }

    private fun ensureSize(needed: Int) {
        if (needed > bytes.size) {
            bytes = bytes.copyOf(maxOf(needed, bytes.size * 2))
        }
        if (needed > size) {
            size = needed
        }
    }
}
