/*
 * Splits a byte stream into MCP frames and builds frames to send. A frame is AA 55, a length byte,
 * a payload of sub-packages (command, length, content) and a one-byte sum checksum. decode can
 * keep unread bytes between calls in one shared 1024-byte buffer. It scans for the header, checks
 * the sum and hands each payload to decodePackage, which turns every sub-package into an McpFrame.
 * encode writes a frame holding one sub-package in the same layout. handshake fills HandshakeInfo
 * from decoded frames; its 0x04 and 0x18 branches depend on the product set earlier by a 0x01
 * frame, so frame order matters.
 */
package com.jalrilio.blue.codec.all

import com.jalrilio.blue.ErrorCode
import com.jalrilio.blue.Product
import com.jalrilio.blue.Program
import com.jalrilio.blue.Version
import com.jalrilio.blue.codec.ByteConverter
import com.jalrilio.blue.codec.Codec
import com.jalrilio.blue.codec.Codec.Companion.MAGIC_55
import com.jalrilio.blue.codec.Codec.Companion.MAGIC_AA
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.McpFrame
import com.jalrilio.blue.ext.toHexString
import java.nio.ByteBuffer

/**
 * Gimbal使用的MCP协议编解码器
 * 适用于 M10、M11、M13、M16 等产品
 */
internal class McpCodec(override val protocol: Codec.Protocol) : Codec {

    /**
     * Holds bytes carried over between cached decode calls; each cached call ends by compacting or
     * clearing it, which leaves it in write mode with any leftover at its start.
     */
    private val buffer = ByteBuffer.allocate(1024)

    override fun clear() {
        this.buffer.clear()
    }

    override fun decode(
        data: ByteArray,
        cached: Boolean,
        info: ByteConverter.HandshakeInfo
    ): List<McpFrame> {
        val buffer: ByteBuffer
        if (cached) {
            // This branch runs only while the buffer is in read mode (limit below capacity); if
            // the new data would not fit after the limit, the stale bytes are dropped first.
            if (this.buffer.limit() != 1024 && this.buffer.limit() + data.size > this.buffer.capacity()) {
                this.buffer.clear()
            }
            // In read mode, new data is appended after the current limit and the read position is
            // restored, so unread bytes stay ahead of it.
            if (this.buffer.limit() != 1024) {
                val limit = this.buffer.limit()
                val position = this.buffer.position()
                this.buffer.limit(limit + data.size)
                this.buffer.position(limit)
                this.buffer.put(data)
                this.buffer.position(position)
                buffer = this.buffer
            } else {
                // In write mode the leftover sits before position; if the data does not fit after
                // it the leftover is dropped, and data longer than the whole 1024-byte buffer is
                // decoded on its own without caching.
                if (data.size > this.buffer.remaining()) this.buffer.clear()
                if (data.size > this.buffer.remaining()) return decode(data, false, info)
                buffer = this.buffer
                buffer.put(data)
                buffer.flip()
            }
        } else {
            buffer = ByteBuffer.wrap(data)
        }
        val list = mutableListOf<McpFrame>()
        // position marks the end of the last whole frame: bytes before it are consumed, and bytes
        // after it are kept for the next cached call.
        var position = buffer.position()
        while (buffer.remaining() > 0) {
            val remaining = buffer.remaining()
            val i = buffer.position()//游标
            if (remaining < MIN_FRAME_LENGTH) break
            // With no header at this byte the scan slides forward by one; skipped bytes do not
            // move position.
            if (buffer.get(i) != MAGIC_AA || buffer.get(i + 1) != MAGIC_55) {
                buffer.position(i + 1)
            } else {
                // Total frame size is the length byte plus 4 (two header bytes, the length byte
                // and the checksum); for example, a length byte of 5 gives a 9-byte frame.
                val length = (buffer.get(i + 2).toUByte() + 4U).toInt()
                // An incomplete frame stops the scan so the rest can arrive in a later call.
                if (remaining < length) break

                val bytes = ByteArray(length)
                buffer.get(bytes)
                // The payload passed on drops the first three bytes and the checksum; a frame that
                // fails the checksum is discarded but still skipped over.
                if (sumCheck(bytes)) decodePackage(bytes.copyOfRange(3, bytes.lastIndex), list)
                position = i + length //记录游标
                buffer.position(position)
            }
        }
        // Makes one more attempt at a frame starting exactly at position and moves position past
        // it if one is found.
        position = missingDataDetection(buffer, list, position)
        if (cached) {
            // Unconsumed bytes are shifted to the start of the buffer for the next call; with none
            // left the buffer is reset.
            if (buffer.limit() - position > 0) {
                buffer.position(position)
                buffer.compact()
            } else {
                buffer.clear()
            }
        }
        return list

    }

    /**
     * Reads at most one frame at cursor with the same checks as the decode loop, except that the
     * length byte is read before the header is compared; every failed check returns cursor
     * unchanged, so the caller keeps those bytes.
     */
    private fun missingDataDetection(
        buffer: ByteBuffer,
        list: MutableList<McpFrame>,
        position: Int
    ): Int {
        var cursor = position
        buffer.position(cursor)
        if (buffer.remaining() < MIN_FRAME_LENGTH) return cursor //不足以消费一个
        val length = (buffer.get(cursor + 2).toUByte() + 4U).toInt()
        if (buffer.remaining() < length) return cursor //长度不足
        if (buffer.get(cursor) != MAGIC_AA) return cursor
        if (buffer.get(cursor + 1) != MAGIC_55) return cursor
        val bytes = ByteArray(length)
        buffer.get(bytes)
        if (sumCheck(bytes)) decodePackage(bytes.copyOfRange(3, bytes.lastIndex), list)
        cursor += length
        buffer.position(cursor)
        return cursor
    }

    /**
     * Adds all bytes except the last as signed ints and compares the low 8 bits with the last
     * byte; for example, bytes summing to 0x1FF must end in 0xFF.
     */
    private fun sumCheck(frame: ByteArray): Boolean {
        return frame.copyOfRange(0, frame.lastIndex).sumOf { it.toInt() }.toUByte() == frame.last().toUByte()
    }

    override fun encode(frame: Frame): ByteArray {
        if (frame !is McpFrame) throw IllegalArgumentException("MCPCodec: frame must is MCPFrame!")
        val content = frame.content
        // Frame size is content plus 6 (header 2, length byte, command, content-length byte,
        // checksum); 3 content bytes give 9 bytes and a length byte of 5, matching decode's
        // length+4 rule.
        val length = (content?.size ?: 0) + 6
        val byte = ByteArray(length)
        byte[0] = MAGIC_AA
        byte[1] = MAGIC_55
        byte[2] = (length - 4).toByte()
        byte[3] = frame.cmd
        byte[4] = (content?.size ?: 0).toByte()
        content?.copyInto(byte, 5)
        // The checksum slot is still zero here, so summing the whole array equals summing every
        // byte before it, as sumCheck expects.
        byte[length - 1] = byte.sumOf { it.toInt() }.toByte()
        return byte
    }

    override fun create(cmd: Byte, content: ByteArray?): McpFrame {
        return McpFrame(cmd, content)
    }

    /**
     * Returns null when a frame is handled or irrelevant, and an ErrorCode only when a 0x01 frame
     * leaves the product or program unknown.
     */
    override fun handshake(frame: Frame, info: ByteConverter.HandshakeInfo): ErrorCode? {
        val content = frame.content ?: return null
        when (frame.intCmd) {
            0x01 -> {
                Codec.decodeMCPSubPackage(content).forEach {
                    // Sub-packages without content are skipped, and only their first content byte
                    // is used.
                    val byte = it.content?.firstOrNull() ?: return@forEach
                    when (it.intCmd) {
                        0x02 -> info.product = byteToProduct(byte)
                        0x03 -> info.program = byteToProgram(byte)
                    }
                }
                // These checks read info as it stands, so a value set by an earlier frame still
                // counts when this frame lacks that sub-package.
                if (info.product == Product.UNKNOWN) return ErrorCode.HANDSHAKE_UNSUPPORTED
                if (info.program == Program.UNKNOWN) return ErrorCode.HANDSHAKE_PROGRAM_ERROR
            }
            0x04 -> {
                // Content shorter than three bytes cannot form a version and is ignored.
                if (content.size < 3) return null
                when (info.product) {
                    Product.MU1,
                    Product.MU0,
                    Product.MU0_L -> info.firmware = Version(content[0], content[1], content[2])
                    else -> {}
                }
            }
            0x18 -> {
                if (content.size < 3) return null
                when (info.product) {
                    Product.MU1,
                    Product.MU0,
                    Product.MU0_L -> return null
                    else -> info.firmware = Version(content[0], content[1], content[2])
                }
                // An M13 reporting firmware 2.0.0 or later becomes M13B; firmware 1.9.9, for
                // example, stays M13.
                if (info.product != Product.M13) return null
                if (info.firmware < Version(2, 0, 0)) return null
                info.product = Product.M13B
            }
            0x29 -> info.uuid = content.toHexString()
        }
        return null
    }

    override fun byteToProduct(b: Byte): Product {
        // The same byte goes through a different table depending on protocol: MCP_MASTER uses one
        // table and every other protocol uses the other. Codes 13 (0x0D) and 29 (0x1D) give M13
        // and M13S in both tables.
        return when (protocol) {
            Codec.Protocol.MCP_MASTER -> byteToProductMaster(b)
            else -> byteToProductGenie(b)
        }
    }

    private fun byteToProductMaster(code: Byte): Product {
        return when (code.toUByte().toInt()) {
            3 -> Product.MC1
            4 -> Product.MC2
            9 -> Product.MU0
            11 -> Product.MC1_2019
            13 -> Product.M13
            14 -> Product.MU0_L
            20 -> Product.MC3
            21 -> Product.MC2B
            22 -> Product.MU1
            29 -> Product.M13S
            else -> Product.UNKNOWN
        }
    }

    private fun byteToProductGenie(code: Byte): Product {
        return when (code.toUByte().toInt()) {
            0x01 -> Product.M10
            0x08 -> Product.M11
            0x0C -> Product.M10B
            0x0D -> Product.M13
            0x10 -> Product.M16
            0x15 -> Product.M16S
            0x17 -> Product.M11B
            0x1D -> Product.M13S
            else -> Product.UNKNOWN
        }
    }

    override fun byteToProgram(b: Byte): Program {
        return when (b.toUByte().toInt()) {
            0x01 -> Program.BOOT
            0x02 -> Program.NORMAL
            else -> Program.UNKNOWN
        }
    }

    companion object {

        internal val HANDSHAKE_CMD by lazy {
            byteArrayOf(
                0xAA.toByte(), 0x55.toByte(), 0x05,
                0x01,
                0x03, 0x01, 0x01, 0x01,
                0x0b
            )
        }

        /**
         * 最小的帧长度，头2字节 长度1字节 指令1字节 校验码1字节 总共 5字节
         */
        private const val MIN_FRAME_LENGTH = 5

        /**
         * 切割负载数据
         * @param aPackage ByteArray 负载数据
         * @param list MutableList<McpFrame> 缓冲区
         */
        fun decodePackage(aPackage: ByteArray, list: MutableList<McpFrame>) {
            // Each step reads a command byte, an unsigned length byte, then that many content
            // bytes; for example [0x07, 0x02, 0x10, 0x20, 0x08, 0x00] yields (0x07, [0x10, 0x20])
            // and (0x08, null).
            var position = 0
            while (position < aPackage.size) {
                val i = position + 1
                // A trailing command byte with no length byte after it ends the walk.
                if (i >= aPackage.size) break
                val cmd = aPackage[position]
                val len = aPackage[i].toUByte().toInt()
                val j = i + 1
                val end = j + len
                if (end > aPackage.size) break //防止截取的时候越界
                list.add(
                    McpFrame(
                        cmd, if (len == 0) null else aPackage.sliceArray(j..<end)
                    )
                )
                // Skips the command byte, the length byte and the content.
                position += 1 + len + 1
            }
        }

        /**
         * 创建子包
         * @param cmd Cmd 指令
         * @param content ByteArray? 负载内容
         * @return ByteArray 子包
         */
        fun createSub(cmd: Byte, content: ByteArray? = null): ByteArray {
            // A null content becomes a sub-package with length 0; otherwise the content size is
            // stored in a single length byte.
            return if (content == null) byteArrayOf(cmd, 0) else {
                byteArrayOf(cmd, content.size.toByte(), *content)
            }
        }
    }
}
