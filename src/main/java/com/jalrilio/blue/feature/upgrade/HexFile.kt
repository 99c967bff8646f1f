/*
 * Parses text of colon-separated hex records into HexLine entries and turns them into the frame
 * sequence sent during an upgrade. The companion wraps payloads as request or response frames: a
 * fixed two-byte prefix, the payload, then a one-byte wrapping sum. bytes() walks the records in
 * order. A type 0x04 record sets the bytes copied into later head frames. Each type 0x00 record
 * yields a head frame plus 6-byte data frames and feeds a CRC chained across records, which a
 * closing frame carries.
 */
package com.jalrilio.blue.feature.upgrade

import android.util.Log

import com.jalrilio.blue.codec.HexUtil
import com.jalrilio.blue.ext.getBytes

import kotlin.math.ceil

/**
 * Entries may be null; bytes() skips them, so a malformed record drops out without failing the
 * whole file.
 */
class HexFile(private val lines: List<HexLine?>) {

    companion object {

        /**
         * Returns null only for empty input; otherwise every non-empty piece between colons
         * becomes an entry, null where HexLine.from rejects it, so a leading colon gives no empty
         * first entry.
         */
        fun from(msg: String): HexFile? {
            if (msg.isEmpty()) return null
            val lines = msg.split(":").filter { it != "" }
                .map { HexLine.from(it) }
                .toList()
            return HexFile(lines)
        }

        /**
         * Request frames use this prefix and response frames the one below; both append sum(data),
         * so an empty payload gives a three-byte frame ending in 0.
         */
        private fun generateRequestFrame(data: ByteArray): ByteArray {
            return byteArrayOf(0x2e, 0x2f) + data + byteArrayOf(sum(data))
        }

        private fun generateResponseFrame(data: ByteArray): ByteArray {
            return byteArrayOf(0x3F, 0x38) + data + byteArrayOf(sum(data))
        }

        /**
         * Each of these getters builds a new array on every read, so a caller may modify the
         * result without affecting later reads.
         */
        val aWakeRequest: ByteArray
            get() {
                return generateRequestFrame(byteArrayOf())
            }

        val aWakeResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val eraseFlashRequest: ByteArray
            get() {
                return generateRequestFrame(byteArrayOf())
            }

        val erase1SectorSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val erase1SectorFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val erase2SectorSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val erase2SectorFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val erase3SectorSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val erase3SectorFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val erase4SectorSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val erase4SectorFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val erase5SectorSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val erase5SectorFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val erase6SectorSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val erase6SectorFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val erase7SectorSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val erase7SectorFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val erase8SectorSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val erase8SectorFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val hexLineHeadResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val hexLineEndSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val hexLineEndFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val hexCrcCheckSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val hexCrcCheckFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        val endUpgradeRequest: ByteArray
            get() {
                return generateRequestFrame(byteArrayOf())
            }

        // Byte checksum: wrapping sum of all bytes, 0 for none
        private fun sum(data: ByteArray): Byte {
            // Each step truncates to a byte, e.g. 0x80 + 0x90 = 0x110 is kept as 0x10.
            return data.fold(0.toByte()) { acc, byte -> (acc + byte).toByte() }
        }
    }

    /**
     * Returns one byte list per frame in send order, or null when no data record came after a type
     * 0x04 record.
     */
    public fun bytes(): List<List<Byte>>? {
        val results = mutableListOf<List<Byte>>()
        val macAddressList = mutableListOf<Byte>()
        // Starts with every bit set; each data record's CRC seeds the next, so the final value
        // covers all sent data bytes in file order.
        var lastCRC = -1
        for (index in this.lines.indices) {
            val hexLine = this.lines[index] ?: continue
            // 记录Mac地址
            if (hexLine.type == 0x04) {
                // Mac地址
                macAddressList.clear()
                // A later type 0x04 record replaces the earlier bytes, so each head frame uses the
                // most recent one before it.
                macAddressList.addAll(hexLine.data.toList())
                continue
            }
            // 只处理数据分录
            if (hexLine.type != 0x00) continue
            // Mac未获取
            if (macAddressList.isEmpty()) continue
            // Head frame payload: command, data length, the type 0x04 bytes, the two address
            // bytes, then two zero bytes.
            val hexLineHeadSendFrame = mutableListOf<Byte>()
            hexLineHeadSendFrame.add(UpdateCmd.CMD_HEX_LINE_HEAD) // Command Word
            hexLineHeadSendFrame.add(hexLine.length.toByte()) // Hex Line Length
            hexLineHeadSendFrame.addAll(macAddressList) // 从0x04数据分录中取出Mac地址
            hexLineHeadSendFrame.addAll(hexLine.address.toList()) // Hex Line Address
            hexLineHeadSendFrame.addAll(byteArrayOf(0x00, 0x00).toList()) // Empty
            results.add(generateRequestFrame(hexLineHeadSendFrame.toByteArray()).toList())
            // data 分帧，每帧6字节
            val frameCount = ceil(hexLine.data.size / 6.0).toInt()
            for (i in 0 until frameCount) {
                val frameData = mutableListOf<Byte>()
                frameData.add(UpdateCmd.CMD_HEX_LINE_DATA) // Command Word
                // The sequence byte counts up from 0xA0 for each data frame of this record and
                // restarts at 0xA0 for the next record.
                frameData.add((0xA0 + i).toByte())
                // Only a short last chunk takes this branch; when the size is a multiple of 6,
                // every chunk is full and goes through the else branch.
                if (i == frameCount - 1 && frameCount * 6 != hexLine.data.size) {
                    frameData.addAll(
                        hexLine.data.toList()
                            .subList(i * 6, hexLine.data.size)
                    )
                    // 填充0
                    val head = i * 6
                    val tail = head + 6
                    val fillCount = tail - hexLine.data.size
                    for (j in 0 until fillCount) {
                        frameData.add(0)
                    }
                } else {
                    frameData.addAll(hexLine.data.toList().subList(i * 6, i * 6 + 6))
                }
                results.add(generateRequestFrame(frameData.toByteArray()).toList())
            }
            lastCRC = crc32(hexLine.data, lastCRC)

            Log.i("TAG", "" + index + ", data:" + HexUtil.encodeHexStr(hexLine.data) + "" + HexUtil.encodeHexStr(lastCRC.getBytes()))
        }
        // Hex文件中没有数据分录
        if (results.isEmpty()) return null
        // The closing payload is only the CRC, with no command byte, in the reverse of the byte
        // order getBytes returns.
        val endFrame = mutableListOf<Byte>()
        endFrame.addAll(lastCRC.getBytes().reversed())
        Log.i("TAG", "Update-- End => Hex:${HexUtil.encodeHexStr(generateRequestFrame(endFrame.toByteArray()))}")
        results.add(generateRequestFrame(endFrame.toByteArray()).toList())
        return results
    }

    /**
     * Bitwise reflected CRC-32 using the standard polynomial 0xEDB88320. It starts from the given
     * register and returns it without a final inversion, so the result can be passed back in for
     * the next record.
     */
    private fun crc32(data: ByteArray, lastCRC: Int): Int {
        var crc = lastCRC
        // Masking to 0..255 keeps negative bytes from sign-extending into the upper bits of the
        // register.
        val bytes = data.map { it.toInt() and 0xFF }
            .toList()
        for (byte in bytes) {
            crc = crc xor byte
            for (i in 0 until 8) {
                if (crc and 1 != 0) {
                    crc = (crc ushr 1) xor 0xEDB88320.toInt()
                } else {
                    crc = crc ushr 1
                }
            }
        }

        return crc
    }
}
