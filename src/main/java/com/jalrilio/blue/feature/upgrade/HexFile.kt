package com.jalrilio.blue.feature.upgrade

import android.util.Log

import com.jalrilio.blue.codec.HexUtil
import com.jalrilio.blue.ext.getBytes

import kotlin.math.ceil

class HexFile(private val lines: List<HexLine?>) {

    companion object {

        fun from(msg: String): HexFile? {
            if (msg.isEmpty()) return null
            val lines = msg.split(":").filter { it != "" }
                .map { HexLine.from(it) }
                .toList()
            return HexFile(lines)
        }

        private fun generateRequestFrame(data: ByteArray): ByteArray {
            return byteArrayOf(0x2e, 0x2f) + data + byteArrayOf(sum(data))
        }

        private fun generateResponseFrame(data: ByteArray): ByteArray {
            return byteArrayOf(0x3F, 0x38) + data + byteArrayOf(sum(data))
        }

        @get:JvmName("getAWakeRequest")
        val aWakeRequest: ByteArray
            get() {
                return generateRequestFrame(byteArrayOf())
            }

        @get:JvmName("getAWakeResponse")
        val aWakeResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getEraseFlashRequest")
        val eraseFlashRequest: ByteArray
            get() {
                return generateRequestFrame(byteArrayOf())
            }

        @get:JvmName("getErase1SectoSuccessResponse")
        val erase1SectoSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getErase1SectoFailureResponse")
        val erase1SectoFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getErase2SectoSuccessResponse")
        val erase2SectoSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getErase2SectoFailureResponse")
        val erase2SectoFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getErase3SectoSuccessResponse")
        val erase3SectoSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getErase3SectoFailureResponse")
        val erase3SectoFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getErase4SectoSuccessResponse")
        val erase4SectoSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getErase4SectoFailureResponse")
        val erase4SectoFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getErase5SectoSuccessResponse")
        val erase5SectoSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getErase5SectoFailureResponse")
        val erase5SectoFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getErase6SectoSuccessResponse")
        val erase6SectoSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getErase6SectoFailureResponse")
        val erase6SectoFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getErase7SectoSuccessResponse")
        val erase7SectoSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getErase7SectoFailureResponse")
        val erase7SectoFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getErase8SectoSuccessResponse")
        val erase8SectoSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getErase8SectoFailureResponse")
        val erase8SectoFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getHexLineHeadResponse")
        val hexLineHeadResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getHexLineEndSuccessResponse")
        val hexLineEndSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getHexLineEndFailureResponse")
        val hexLineEndFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getHexCrcCheckSuccessResponse")
        val hexCrcCheckSuccessResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getHexCrcCheckFailureResponse")
        val hexCrcCheckFailureResponse: ByteArray
            get() {
                return generateResponseFrame(byteArrayOf())
            }

        @get:JvmName("getEndUpgradeRequest")
        val endUpgradeRequest: ByteArray
            get() {
                return generateRequestFrame(byteArrayOf())
            }

        // Byte checksum: wrapping sum of all bytes, 0 for none
        private fun sum(data: ByteArray): Byte {
            return data.fold(0.toByte()) { acc, byte -> (acc + byte).toByte() }
        }
    }

    public fun bytes(): List<List<Byte>>? {
        val results = mutableListOf<List<Byte>>()
        val macAddressList = mutableListOf<Byte>()
        var lastCRC = -1
        for (index in this.lines.indices) {
            val hexLine = this.lines[index] ?: continue
            // 记录Mac地址
            if (hexLine.type == 0x04) {
                // Mac地址
                macAddressList.clear()
                macAddressList.addAll(hexLine.data.toList())
                continue
            }
            // 只处理数据分录
            if (hexLine.type != 0x00) continue
            // Mac未获取
            if (macAddressList.isEmpty()) continue
            val hexLineHeadSendFrame = mutableListOf<Byte>()
            hexLineHeadSendFrame.add(0x52) // Command Word
            hexLineHeadSendFrame.add(hexLine.length.toByte()) // Hex Line Length
            hexLineHeadSendFrame.addAll(macAddressList) // 从0x04数据分录中取出Mac地址
            hexLineHeadSendFrame.addAll(hexLine.address.toList()) // Hex Line Address
            hexLineHeadSendFrame.addAll(byteArrayOf(0x00, 0x00).toList()) // Empty
            results.add(generateRequestFrame(hexLineHeadSendFrame.toByteArray()).toList())
            // data 分帧，每帧6字节
            val punishCount = ceil(hexLine.data.size / 6.0).toInt()
            for (i in 0 until punishCount) {
                val frameData = mutableListOf<Byte>()
                frameData.add(0x53) // Command Word
                frameData.add((0xA0 + i).toByte())
                if (i == punishCount - 1 && punishCount * 6 != hexLine.data.size) {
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
        val endFrame = byteArrayOf().toMutableList()
        endFrame.addAll(lastCRC.getBytes().reversed())
        Log.i("TAG", "Update-- End => Hex:${HexUtil.encodeHexStr(generateRequestFrame(endFrame.toByteArray()))}")
        results.add(generateRequestFrame(endFrame.toByteArray()).toList())
        return results
    }

    private fun crc32(data: ByteArray, lastCRC: Int): Int {
        var crc = lastCRC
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
