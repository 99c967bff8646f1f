/*
 * Splits an LCP byte stream into LCPFrame objects and builds outgoing frames in one of two
 * layouts: a plain one (magic, command, two length bytes, content, checksum) or a V2 one, which
 * puts a flag byte before the length and the command after it. decode can gather data across calls
 * in a 1024-byte buffer and keep any unfinished tail for the next call, or it can parse one array
 * on its own. Each decoded frame sets isV2, and that flag then picks the layout encode writes.
 * When HandshakeInfo reports a boot program with an unknown product, decode reads a 100-byte info
 * block instead of frames.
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
import com.jalrilio.blue.codec.frame.LCPFrame
import com.jalrilio.blue.crc
import com.jalrilio.blue.ext.toHexString
import com.jalrilio.blue.ext.toShort
import java.nio.ByteBuffer

class LCPCodec : Codec {
    companion object {
        private const val MAGIC_5F: Byte = 0x5F
        private const val BOOT_FLAG: Byte = 0xB1.toByte()
        /**
         * Every frame is its length field plus these 6 bytes, in either layout.
         */
        private const val MIN_FRAME_LENGTH = 6
        private const val V2_FLAG: Byte = 0x9A.toByte()

        internal val HANDSHAKE_CMD: ByteArray by lazy {
            byteArrayOf(
                0xAA.toByte(),
                0x55,
                0x0,
                0x0,
                0x1,
                0xF1.toByte(),
                0x51
            )
        }
    }

    override val protocol: Codec.Protocol = Codec.Protocol.LCP
    /**
     * Holds cached input between decode calls; after a cached decode it is left in write mode with
     * the unread tail at its start.
     */
    private val buffer: ByteBuffer = ByteBuffer.allocate(1024)
    /**
     * Shared between decode and encode, so replies follow the layout of the last frame received.
     */
    private var isV2: Boolean = false

    /**
     * With cached set, new bytes are appended to the leftover tail of earlier calls; otherwise
     * only data is scanned. Returns complete frames in stream order.
     */
    override fun decode(
        data: ByteArray,
        cached: Boolean,
        info: ByteConverter.HandshakeInfo,
    ): List<Frame> {
        val buffer = if (cached) {
            // A limit below capacity means the buffer is still in read mode, for example after the
            // boot path returned without compacting, so data is written after the limit and the
            // read position is restored.
            if (this.buffer.limit() != 1024) {
                val src = this.buffer.limit()
                val pos = this.buffer.position()
                if (src + data.size <= this.buffer.capacity()) {
                    this.buffer.limit(src + data.size)
                    this.buffer.position(src)
                    this.buffer.put(data)
                    this.buffer.position(pos)
                    this.buffer
                } else {
                    // compact moves the unread bytes to the front and switches to write mode,
                    // which appendCached expects.
                    this.buffer.compact()
                    appendCached(data)
                }
            } else {
                appendCached(data)
            }
        } else {
            ByteBuffer.wrap(data)
        }
        // This path returns no frames; it only fills info once 100 bytes are buffered.
        if (info.program == Program.BOOT && info.product == Product.UNKNOWN) {
            return parse100ForBoot(buffer, info)
        }
        val frames: MutableList<LCPFrame> = mutableListOf()
        var ptr = buffer.position()
        while (buffer.remaining() > 0) {
            val first = buffer.position()
            val remaining = buffer.remaining()
            // A header needs at least 6 bytes, 0xAA, then 0x55 or 0x5F.
            if (remaining >= MIN_FRAME_LENGTH && buffer[first] == MAGIC_AA &&
                (buffer[first + 1] == MAGIC_55 || buffer[first + 1] == MAGIC_5F)
            ) {
                // encode writes this field high byte first.
                val len = toShort(
                    byteArrayOf(
                        buffer[first + 3],
                        buffer[first + 4]
                    ),
                    false
                ).toInt() and 0xFFFF
                // A length of 3 needs 9 bytes; plain content is bytes 5..7, V2 content is bytes
                // 6..7, because the command byte is counted in the length.
                if (remaining >= len + MIN_FRAME_LENGTH) {
                    ptr = first + (len + MIN_FRAME_LENGTH)
                    //  组成完整一帧数据
                    val frameBytes = ByteArray(len + MIN_FRAME_LENGTH)
                    buffer.get(frameBytes)
                    val frame = if ((frameBytes[2] == V2_FLAG).also { isV2 = it })
                        LCPFrame(
                            cmd = frameBytes[5],
                            content = frameBytes.copyOfRange(6, maxOf(6, len + 5))
                        )
                    else
                        LCPFrame(
                            cmd = frameBytes[2],
                            content = frameBytes.copyOfRange(5, len + 5)
                        )
                    frames.add(frame)
                    buffer.position(ptr)
                    continue
                }
                // An incomplete frame stops the scan so that ptr stays at the end of the last
                // complete frame and the partial frame is kept.
                break
            }
            // A byte that does not start a header is skipped one at a time.
            buffer.position(first + 1)
        }
        //  丢数据检测
        ptr = missingDataDetection(buffer, frames, ptr)
        //  回退至最后读取的位置
        if (cached) {
            // Bytes from ptr onward are moved to the front for the next call; when none are left,
            // the buffer is reset.
            if ((buffer.limit() - ptr) > 0) {
                buffer.position(ptr)
                buffer.compact()
            } else {
                buffer.clear()
            }
        }
        return frames
    }

    /**
     * If data does not fit after the kept tail, that tail is dropped; input larger than the buffer
     * keeps only its last 1024 bytes. The buffer is flipped to read mode before it is returned.
     */
    private fun appendCached(data: ByteArray): ByteBuffer {
        if (data.size > buffer.remaining()) {
            buffer.clear()
        }
        val start = maxOf(0, data.size - buffer.capacity())
        buffer.put(data, start, data.size - start)
        buffer.flip()
        return buffer
    }

    /**
     * Looks once more for a whole frame starting at ptr and returns the position just past it; if
     * there is none, ptr comes back unchanged, and it marks where the kept tail begins.
     */
    private fun missingDataDetection(buffer: ByteBuffer, frames: MutableList<LCPFrame>, ptr: Int): Int {
        var ptr = ptr
        buffer.position(ptr)
        if (buffer.remaining() < MIN_FRAME_LENGTH) {
            return ptr
        }
        val len = toShort(
            byteArrayOf(buffer[ptr + 3], buffer[ptr + 4])
        ).toInt() and 0xFFFF
        if (buffer.remaining() >= len + MIN_FRAME_LENGTH) {
            if (buffer[ptr] == MAGIC_AA &&
                (buffer[ptr + 1] == MAGIC_55 || buffer[ptr + 1] == MAGIC_5F)
            ) {
                ptr += (len + MIN_FRAME_LENGTH)
                //  组成完整的帧数据
                val frameBytes = ByteArray(len + MIN_FRAME_LENGTH)
                buffer.get(frameBytes)
                val frame = if ((frameBytes[2] == V2_FLAG).also { isV2 = it }) LCPFrame(
                    cmd = frameBytes[5],
                    content = frameBytes.copyOfRange(6, maxOf(6, len + 5))
                )
                else LCPFrame(
                    cmd = frameBytes[2],
                    content = frameBytes.copyOfRange(5, len + 5)
                )
                frames.add(frame)
                buffer.position(ptr)
            }
        }
        return ptr
    }

    /**
     * Throws for any frame that is not an LCPFrame; null content encodes as zero bytes.
     */
    override fun encode(frame: Frame): ByteArray {
        if (frame !is LCPFrame) {
            throw IllegalArgumentException("LCPCodec: frame must is LCPFrame!")
        }
        val magic = byteArrayOf(MAGIC_AA, MAGIC_55)
        val len = frame.content?.size ?: 0
        // V2 adds 1 to the length for the command byte. Two content bytes give 00 03 in V2 and 00
        // 02 in the plain layout.
        val lens =
            (len + if (isV2) 1 else 0).let {
                byteArrayOf(
                    ((it shr 8) and 0xFF).toByte(),
                    (it and 0xFF).toByte()
                )
            }
        // The checksum covers every byte after the two magic bytes in wire order, so the V2 frame
        // is AA 55 9A 00 03 cmd c0 c1 crc and the plain one is AA 55 cmd 00 02 c0 c1 crc. Encoded
        // frames always use 0x55 as the second magic byte.
        return if (isV2) {
            val crc =
                (byteArrayOf(V2_FLAG) + lens + frame.cmd + (frame.content?.toList() ?: listOf())).crc()
            magic + V2_FLAG + lens + frame.cmd + (frame.content?.toList() ?: listOf()) + crc.toByte()
        } else {
            val crc = (byteArrayOf(frame.cmd) + lens + (frame.content?.toList() ?: listOf())).crc()
            magic + frame.cmd + lens + (frame.content?.toList() ?: listOf()) + crc.toByte()
        }
    }

    override fun create(cmd: Byte, content: ByteArray?): Frame {
        return LCPFrame(
            cmd,
            content
        )
    }

    override fun clear() {
        buffer.clear()
    }

    /**
     * Acts only on command 0x00 with content. A BOOT_FLAG first byte marks boot mode; otherwise
     * the same byte selects the product, and an unknown product is reported as unsupported.
     */
    override fun handshake(
        frame: Frame,
        info: ByteConverter.HandshakeInfo,
    ): ErrorCode? {
        val content = frame.content ?: return null
        if (frame.intCmd == 0x00) {
            if (content.first() == BOOT_FLAG) {
                info.program = Program.BOOT
                info.product = Product.MC0
                return null
            }
            info.product = byteToProduct(content.first())
            info.program = byteToProgram(content.first())
            return if (info.product != Product.UNKNOWN) {
                null
            } else {
                ErrorCode.HANDSHAKE_UNSUPPORTED
            }
        }
        return null
    }

    override fun byteToProduct(b: Byte): Product {
        return if (b == 0x51.toByte()) Product.MC0 else Product.UNKNOWN
    }

    /**
     * The byte is ignored; every non-boot handshake counts as a normal program.
     */
    override fun byteToProgram(b: Byte): Program {
        return Program.NORMAL
    }

    /**
     * Takes exactly 100 bytes when available. Fewer leaves the buffer untouched so that later
     * calls can complete the block.
     */
    private fun parse100ForBoot(
        buffer: ByteBuffer,
        info: ByteConverter.HandshakeInfo,
    ): List<Frame> {
        val remaining = buffer.remaining()
        if (remaining < 100) {
            return emptyList()
        }
        val data = ByteArray(100)
        buffer.get(data)
        info.info = data.convertToInfo()
        if (data[6] == 0x81.toByte()) {
            info.product = Product.MC0
        }
        // firmware version stored little-endian in bytes 96..99
        val version = ((((data[99].toInt() shl 8) or (data[98].toInt() and 0xFF)) shl 8 or
                (data[97].toInt() and 0xFF)) shl 8
                or (data[96].toInt() and 0xFF))
        // The value holds three decimal groups, so 1002003 becomes 1, 2 and 3.
        info.firmware = Version(
            (version / 1000000).toByte(),
            (version / 1000 % 1000).toByte(),
            (version % 1000).toByte()
        )
        return emptyList()
    }

    /**
     * Turns each of the first 100 bytes into two uppercase hex characters, so 0x3C gives '3' and
     * 'C'. The 200 resulting bytes are then passed to toHexString.
     */
    private fun ByteArray.convertToInfo(): String {
        val buffer = ByteBuffer.allocate(this.size * 2)
        for (i in 0..<100) {
            val high = (this[i].toInt() and 0xFF) / 16
            val low = ((this[i].toInt() and 0xFF) - high * 16)
            buffer.put(((if (high < 10 && high >= 0) '0'.code + high else 'A'.code + high - 10).toByte()))
            buffer.put(((if (low < 10 && low >= 0) '0'.code + low else 'A'.code + low - 10).toByte()))
        }
        return buffer.array().toHexString()
    }
}
