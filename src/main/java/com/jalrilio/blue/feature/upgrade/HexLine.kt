/*
 * Parses one hex record, given as pairs of hex digits, into length, two address bytes, type, data
 * and the final check byte. It returns null for empty, odd-length or size-mismatched input.
 */
package com.jalrilio.blue.feature.upgrade

class HexLine(
    val length: Int,
    val address: ByteArray,
    val type: Int,
    val data: ByteArray,
    val check: Int) {

    companion object {
        fun from(msg: String): HexLine? {
            if (msg.isEmpty()) return null
            if (msg.length % 2 == 1) return null
            // 16进制且为字节序正确
            val bytes = msg.trimEnd().chunked(2)
                .map { it.toInt(16).toByte() }
                .toByteArray()
            val dataLength = bytes.firstOrNull() ?: return null
            // 这里至少5字节为长度，地址高低，类型，校验
            if (bytes.isEmpty() || (dataLength.toInt() + 5) != bytes.size) return null
            return HexLine(dataLength.toInt(), bytes.copyOfRange(1, 3), bytes[3].toInt(), bytes.copyOfRange(4, dataLength + 4), bytes.last().toInt())
        }
    }
}
