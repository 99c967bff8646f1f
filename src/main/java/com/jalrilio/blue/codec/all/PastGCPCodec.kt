/*
 * Splits a byte stream into old-format GCP frames and builds them. A frame is AA 55, a two-byte
 * content length, a type byte, a sum byte, an address byte (destination in the high nibble, source
 * in the low), the command, then the content. decode can carry unread bytes between calls in one
 * shared 1024-byte buffer and turns each whole frame into a GcpFrame without checking the sum
 * byte. encode lays out the same fields and fills in the sum. Type conversion comes from
 * GcpConverter; module conversion is defined here.
 */
package com.jalrilio.blue.codec.all

import com.jalrilio.blue.codec.ByteConverter
import com.jalrilio.blue.codec.Codec
import com.jalrilio.blue.codec.Codec.Companion.MAGIC_55
import com.jalrilio.blue.codec.Codec.Companion.MAGIC_AA
import com.jalrilio.blue.codec.GcpConverter
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.ext.getBytes
import java.nio.ByteBuffer
import kotlin.experimental.and
import kotlin.experimental.or

/**
 * Gimbal使用的旧版GCP协议编解码器
 */
internal class PastGCPCodec : Codec, GcpConverter {
    override val protocol = Codec.Protocol.GCP_PAST

    private val buffer = ByteBuffer.allocate(1024)

    override fun byteToModule(b: Byte): GcpFrame.Module {
        return when (b.toInt()) {
            1 -> GcpFrame.Module.GIMBAL
            2 -> GcpFrame.Module.BT
            3 -> GcpFrame.Module.APP
            4 -> GcpFrame.Module.GUI
            else -> GcpFrame.Module.UNDEFINED
        }
    }

    /**
     * Modules with no code here are written as -127.
     */
    override fun moduleToByte(module: GcpFrame.Module): Byte {
        return when (module) {
            GcpFrame.Module.GIMBAL -> 1
            GcpFrame.Module.BT -> 2
            GcpFrame.Module.APP -> 3
            GcpFrame.Module.GUI -> 4
            else -> -127
        }.toByte()
    }

    override fun clear() {
        buffer.clear()
    }

    override fun decode(
        data: ByteArray,
        cached: Boolean,
        info: ByteConverter.HandshakeInfo
    ): List<GcpFrame> {
        val buffer = if (cached) {
            // If data does not fit after the leftover bytes, the leftover is dropped; data larger
            // than the whole buffer is decoded directly without caching.
            if (data.size > this.buffer.remaining()) this.buffer.clear()
            if (data.size > this.buffer.remaining()) return decode(data, false, info)
            // put then flip makes the leftover and the new data readable from index 0, which the
            // absolute-index scan below relies on.
            this.buffer.apply {
                put(data)
                flip()
            }
        } else {
            ByteBuffer.wrap(data)
        }
        val list = mutableListOf<GcpFrame>()
        var i = 0
        // 扫描上限按初始可读长度计算，i 为绝对下标
        val size = buffer.remaining()
        while (i <= size - MIN_FRAME_LENGTH) {
            if (buffer.get(i) != MAGIC_AA || buffer.get(i + 1) != MAGIC_55) {
                i++
            } else {
                // The length is little-endian, with index 2 the low byte and index 3 the high
                // byte: 0x10 0x01 gives 272 content bytes and a 280-byte frame.
                val len = buffer.get(i + 2).toUByte() + buffer.get(i + 3).toUByte() * 256U
                val length = len.toInt() + MIN_FRAME_LENGTH
                // A frame that has not fully arrived ends the scan and stays in the buffer.
                if (buffer.limit() - i < length) break
                val cmd = buffer.get(i + 7)
                val content = when (len) {
                    0U -> null
                    else -> {
                        ByteArray(len.toInt()).also {
                            buffer.position(i + MIN_FRAME_LENGTH)
                            buffer.get(it)
                        }
                    }
                }
                val frame = GcpFrame(cmd, content, protocol = protocol)
                     // Only the low three bits of the type byte are used, and the sum byte at
                     // index 5 is never read.
                     frame.type = byteToType((buffer.get(i + 4).and(0x07)))
                     buffer.get(i + 6).toUByte().toInt().let {
                         // An address byte of 0x31, for example, gives destination APP (3) and
                         // source GIMBAL (1).
                         frame.dst = byteToModule(it.shr(4).toByte())
                         frame.src = byteToModule((it and 0x0F).toByte())
                     }
                list.add(frame)
                i += length
                // position tracks the end of the last whole frame; if no frame is found it stays
                // at 0.
                buffer.position(i)
            }
        }
        // compact keeps only the bytes from position onward, so an incomplete frame survives to
        // the next call, and with no frame found everything is kept.
        if(cached) buffer.compact()
        return list
    }

    override fun encode(frame: Frame): ByteArray {
        if (frame !is GcpFrame) throw IllegalArgumentException("GCPCodec: frame must is GcpFrame")
        val content = frame.content
        val length = (content?.size ?: 0) + MIN_FRAME_LENGTH
        val byte = ByteArray(length)
        byte[0] = MAGIC_AA
        byte[1] = MAGIC_55
        val type = typeToByte(frame.type)
        // The destination goes into the high nibble and the source into the low nibble, matching
        // how decode splits the address byte.
        val addr = ((moduleToByte(frame.dst).toInt() shl 4).toByte()
                or moduleToByte(frame.src))
        val len: ByteArray = (content?.size?.toShort() ?: 0.toShort()).getBytes()
        byte[2] = len[0]
        byte[3] = len[1]
        byte[4] = type
        byte[6] = addr
        byte[7] = frame.cmd
        content?.copyInto(byte, MIN_FRAME_LENGTH)
        // byte[5] is still zero while summing, so it receives the low 8 bits of the sum of every
        // other byte.
        byte[5] = byte.sumOf { it.toInt() }.toByte()
        return byte
    }

    override fun create(cmd: Byte, content: ByteArray?): GcpFrame {
        return GcpFrame(cmd, content, protocol = Codec.Protocol.GCP_PAST)
    }

    companion object {
        /**
         * 最小的帧长度，头2字节 长度2字节 类型1字节 校验码1字节 地址1字节 指令1字节 总共 8字节
         */
        private const val MIN_FRAME_LENGTH = 8

        /**
         * 握手指令
         */
        internal val HANDSHAKE_CMD by lazy {
            byteArrayOf(
                0xAA.toByte(), 0x55.toByte(), 0x01, 0x00, 0x4,
                0x19,
                0x13,
                0x0,
                0x02
            )
        }
    }

}
