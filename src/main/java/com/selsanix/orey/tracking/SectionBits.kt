/*
 * Addresses one bit per block of a 16×16×16 section, 4096 bits in 512 bytes, with helpers to read,
 * set and clear a bit and to test for all zeros.
 */
package com.selsanix.orey.tracking

/** 16×16×16 flags packed eight to a byte. */
object SectionBits {
    const val SIZE = 16 * 16 * 2 // bytes per section

    /**
     * Example: x=3, y=1, z=2 gives 256+32+3 = 291, stored in byte 36 at bit 3.
     */
    fun index(x: Int, y: Int, z: Int) = ((y and 15) shl 8) or ((z and 15) shl 4) or (x and 15)

    fun get(bits: ByteArray, index: Int) = bits[index shr 3].toInt() and (1 shl (index and 7)) != 0

    fun set(bits: ByteArray, index: Int) {
        bits[index shr 3] = (bits[index shr 3].toInt() or (1 shl (index and 7))).toByte()
    }

    fun clear(bits: ByteArray, index: Int) {
        bits[index shr 3] = (bits[index shr 3].toInt() and (1 shl (index and 7)).inv()).toByte()
    }

    fun isEmpty(bits: ByteArray) = bits.all { it == 0.toByte() }
}
