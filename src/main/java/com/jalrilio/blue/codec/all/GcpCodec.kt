/*
 * Frames and unframes GCP packets: an 8-byte header (0xAA 0x55, checksum, type, source,
 * destination, command, content length) followed by the content. decode scans for the magic pair,
 * checks the header fields and checksum, and on a mismatch resumes two bytes further on; in cached
 * mode, unread tail bytes stay in a 1024-byte buffer for the next call until clear. encode builds
 * the same layout and sets the checksum last.
 */
package com.jalrilio.blue.codec.all

import com.jalrilio.blue.codec.ByteConverter
import com.jalrilio.blue.codec.Codec
import com.jalrilio.blue.codec.Codec.Companion.MAGIC_55
import com.jalrilio.blue.codec.Codec.Companion.MAGIC_AA
import com.jalrilio.blue.codec.GcpConverter
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.GcpFrame
import java.nio.ByteBuffer

abstract class GcpCodec(private val checkContainMagic: Boolean = true) : Codec, GcpConverter {

    companion object {
        const val MIN_FRAME_LENGTH = 0x08

        enum class HostID(internal val value: Byte) {
            MOZA_GENIE(0x01),
            MOZA_MASTER(0x02),
            GCP_TOOL(0x03),
        }

        enum class HostPlatform(internal val value: Byte) {
            IOS(0x01),
            ANDROID(0x02),
            WINDOWS(0x03),
        }
    }

    private val buffer = ByteBuffer.allocate(1024)

    override fun clear() {
        buffer.clear()
    }

    /**
     * The received frame includes its own checksum byte, so that byte is subtracted out before the
     * low 8 bits are compared. Example: if the other bytes sum to 0x1234, check is 0x34, the frame
     * sums to 0x1268, and 0x1268 − 0x34 truncates to 0x34.
     */
    private fun verifySum(bytes: ByteArray, check: Byte): Boolean {
        if (checkContainMagic) {
            if ((bytes.sum() - check).toByte() == check) return true
        } else {
            if ((bytes.sum() - check - MAGIC_AA - MAGIC_55).toByte() == check) return true
        }
        return false
    }

    override fun decode(data: ByteArray, cached: Boolean, info: ByteConverter.HandshakeInfo): List<GcpFrame> {
        val buf = if (cached) buffer.apply { put(data).flip() } else ByteBuffer.wrap(data)
        val frames = mutableListOf<GcpFrame>()
        var i = 0
        val size = buf.remaining()
        while (i <= size - 8) {
            if (buf[i] == MAGIC_AA && buf[i + 1] == MAGIC_55) {
                val checksumIndex = i + 2
                val check = buf[checksumIndex]
                val type = byteToType(buf[i + 3])
                val src = byteToModule(buf[i + 4])
                val dest = byteToModule(buf[i + 5])
                // An unmapped type or module means this was not a real header, so scanning resumes
                // at i + 2.
                if (type == GcpFrame.Type.UNDEFINED || src == GcpFrame.Module.UNDEFINED || dest == GcpFrame.Module.UNDEFINED) {
                    buf.position(checksumIndex)
                    i = checksumIndex
                    continue
                }
                val cmd = buf[i + 6]
                val length = buf[i + 7].toInt() and 0xFF
                // The read position tracks i, so remaining counts the bytes from this header
                // onward; a frame that has not fully arrived stops the scan, and its header is
                // kept for the next call.
                if (buf.remaining() < length + 8) {
                    // TODO: 收到有错误的长度，在下面verifySum时兼容处理，否则粘包拼包可能存在问题
                    break
                }
                val frameData = ByteArray(length + 8)
                buf.get(frameData)
                if (verifySum(frameData, check)) {
                    // get(frameData) moved the position past the whole frame, so the content is
                    // read again starting at i + 8.
                    val content = if (length == 0) null else ByteArray(length).also {
                        buf.position(i + 8)
                        buf.get(it)
                    }
                    frames.add(GcpFrame(cmd, content, type, src, dest, protocol))
                    i += 8 + length
                    buf.position(i)
                } else {
                    i = checksumIndex
                    buf.position(i)
                }
            } else {
                i++
                // keep the read position at the scan index so the next frame is read from its header
                buf.position(i)
            }
        }
        // compact moves the bytes from position i to the front and readies the buffer for the next
        // put, which keeps any partial frame or tail shorter than 8 bytes.
        if (cached) buf.compact()
        return frames
    }

    /**
     * Byte 2 is zeroed first so the old checksum does not enter the new sum; without the magic
     * bytes, summing from index 3 leaves out both magic bytes and the checksum slot.
     */
    private fun calculateCheck(bytes: ByteArray) {
        bytes[2] = 0x00
        bytes[2] = if (checkContainMagic) {
            bytes.sum().toByte()
        } else {
            bytes.sliceArray(3 until bytes.size).sum().toByte()
        }
    }

    override fun encode(frame: Frame): ByteArray {
        if (frame !is GcpFrame) {
            throw IllegalArgumentException("GCPCodec: frame must is GCPV2Frame")
        }
        val content = frame.content
        val res = ByteArray(8 + (content?.size ?: 0))
        res[0] = MAGIC_AA
        res[1] = MAGIC_55
        res[3] = typeToByte(frame.type)
        res[4] = moduleToByte(frame.src)
        res[5] = moduleToByte(frame.dst)
        res[6] = frame.cmd
        res[7] = (content?.size ?: 0).toByte()
        content?.let { System.arraycopy(it, 0, res, 8, content.size) }
        calculateCheck(res)
        return res
    }

    override fun create(cmd: Byte, content: ByteArray?): GcpFrame {
        return GcpFrame(cmd, content, src = GcpFrame.Module.MOBILE, protocol = protocol)
    }
}
