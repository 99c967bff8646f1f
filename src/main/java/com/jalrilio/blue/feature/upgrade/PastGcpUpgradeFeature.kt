/*
 * Checks a legacy GCP upgrade image against the device's product and firmware version, then splits
 * it into packages described by 16-byte headers. Each package is turned into BOOT_FW_BLOCK frames
 * of 128 data bytes addressed to its module. These sit between a BOOT_START frame and a BOOT_END
 * frame, both carrying the version. analyze produces the frame list, timeout and repeatCount
 * decide how each frame is sent, and checkAckOk accepts a reply only if it echoes the sent command
 * with a zero status byte.
 */
package com.jalrilio.blue.feature.upgrade

import android.util.Log
import com.jalrilio.blue.ErrorCode
import com.jalrilio.blue.Failure
import com.jalrilio.blue.Product
import com.jalrilio.blue.ProviderImp
import com.jalrilio.blue.StatusCode
import com.jalrilio.blue.Success
import com.jalrilio.blue.Version
import com.jalrilio.blue.codec.ByteConverter
import com.jalrilio.blue.codec.GcpConverter
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.getBytes
import com.jalrilio.blue.ext.toInt
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * 上一代 GCP 系列升级
 */
class PastGcpUpgradeFeature(device: Device) : BaseUpgradeFeature(device) {

    companion object {
        private const val BOOT_START: Byte = 0x01
        private const val BOOT_FW_BLOCK: Byte = 0x02
        private const val BOOT_END: Byte = 0x03
    }


    /**
     * Start waits 1 s and end waits 2 s. Every other frame, firmware blocks included, waits 250 s.
     */
    override fun timeout(frame: Frame): Duration = when (frame.cmd) {
        BOOT_START -> 1.toDuration(DurationUnit.SECONDS)
        BOOT_END -> 2.toDuration(DurationUnit.SECONDS)
        else -> 250.toDuration(DurationUnit.SECONDS)
    }

    override fun repeatCount(frame: Frame): Int? {
        // Every frame gets 3 repeats, whatever its command.
        return 3
    }

    /***
     * return -> (ErrorCode?, List<Frame>)
     */
    override fun analyze(bytes: ByteArray): Pair<ErrorCode?, List<Frame>> {
        // A malformed image or unknown product gives a parse error with no frames.
        val file = File.build(bytes, device.converter)
            ?: return ErrorCode.UPGRADE_PARSE_ERROR to listOf()

        if (ProviderImp.allowDebugLog) {
            Log.i("M-Upgrade", "analyze: \n$file\n")
        }

        // 判断型号是否一致
        if (file.product != device.product) {
            return ErrorCode.UPGRADE_PARSE_ERROR to listOf()
        }

        // 判断版本号是否正确
        if (file.version < device.firmware) {
            return ErrorCode.UPGRADE_VERSION_ERROR to listOf()
        }

        val frames = file.generateFrames(device)
        if (frames.isEmpty()) {
            return ErrorCode.UPGRADE_PARSE_ERROR to frames
        } else {
            return null to frames
        }
    }

    /**
     * The reply must carry the same command as the frame sent. Its status byte is the first
     * content byte for start and end, and the fifth for firmware blocks; a mismatch or short
     * content counts as failure.
     */
    override fun checkAckOk(send: Frame, receive: Frame): StatusCode {
        val ok = when {
            send.intCmd == BOOT_START.toInt() && receive.intCmd == BOOT_START.toInt() -> {
                receive.content?.let { it.isNotEmpty() && it[0] == 0.toByte() } ?: false
            }

            send.intCmd == BOOT_FW_BLOCK.toInt() && receive.intCmd == BOOT_FW_BLOCK.toInt() -> {
                receive.content?.let { it.size >= 5 && it[4] == 0.toByte() } ?: false
            }

            send.intCmd == BOOT_END.toInt() && receive.intCmd == BOOT_END.toInt() -> {
                receive.content?.let { it.isNotEmpty() && it[0] == 0.toByte() } ?: false
            }

            else -> false
        }
        return if (ok) Success else Failure(ErrorCode.UPGRADE_ACK_ERROR)
    }

    override fun toString(): String {
        return "<FEATURE[UPGRADE-GCP]>"
    }

    private class File(
        val product: Product,
        val version: Version,
        val packages: List<Package>,
    ) {

        companion object {

            /**
             * The layout is: byte 0 is the product, bytes 1 to 3 the version, byte 4 the package
             * count, and headers start at offset 8.
             */
            fun build(bytes: ByteArray, converter: ByteConverter): File? {
                if (bytes.size < 8) {
                    return null

                }
                val product: Product = converter.byteToProduct(bytes[0])
                if (product == Product.UNKNOWN) {
                    return null
                }
                val version: Version = Version(bytes[1], bytes[2], bytes[3])
                val count: Int = bytes[4].toInt() and 0xFF
                // Example: count 2 puts headers at 8..23 and 24..39, so sizeNeed is 40, and
                // because the check is >= the image must be at least 41 bytes.
                val sizeNeed = count * 16 + 8
                // 长度至少需要达到数据包的最大范围
                if (sizeNeed >= bytes.size) {
                    return null
                }
                val packages = mutableListOf<Package>()
                for (i in 0 until count) {
                    val start = i * 16 + 8
                    val end = start + 16
                    val header = Header.build(bytes.sliceArray(start until end)) ?: return null
                    // Requires file + size <= bytes.size. It is written as a subtraction so the
                    // sum cannot overflow Int.
                    if (header.file < 0 || header.size < 0 || header.file > bytes.size - header.size) {
                        return null
                    }
                    packages.add(Package(header, bytes.sliceArray(header.dataRange)))
                }
                return File(
                    product = product,
                    version = version,
                    packages = packages
                )
            }
        }

        override fun toString(): String {
            return "File[product:$product - version:$version - packages:$packages]"
        }

        /**
         * 将 file 对象转换为 Frame 列表
         */
        fun generateFrames(device: Device): List<Frame> {
            // This cast throws if the device's converter is not a GcpConverter.
            val converter = device.converter as GcpConverter
            val frames = mutableListOf<Frame>()

            // 添加 BOOT_START 帧
            val versionBytes = byteArrayOf(version.one, version.two, version.three)
            frames.add(device.create(BOOT_START, versionBytes, GcpFrame.Type.CMD))

            // 生成 BOOT_FW_BLOCK 帧
            for (pack in packages) {
                var flash = pack.header.flash
                val module = pack.header.module
                val data = pack.bytes
                val block = data.size / 128
                val tail = data.size % 128


                for (index in 0 until block) {
                    // Each block is 133 bytes: a 4-byte flash address, 128 data bytes and one
                    // length byte.
                    val content = ByteArray(4 + 128 + 1)
                    flash.getBytes().copyInto(content, destinationOffset = 0, startIndex = 0, endIndex = 4)
                    data.copyInto(content, destinationOffset = 4, startIndex = index * 128, endIndex = index * 128 + 128)
                    content[content.lastIndex] = 0x80.toByte()
                    val frame = device.create(BOOT_FW_BLOCK, content, GcpFrame.Type.CMD)
                    // If asGCP returns null, no destination module is set on the frame.
                    frame.asGCP()?.dst = converter.byteToModule(module)
                    frames.add(frame)
                    // flash advances only per full block, so the tail frame gets the address just
                    // past the last full block.
                    flash += 128
                }

                // Example: 300 data bytes give 2 full blocks at flash and flash+128, then a tail
                // at flash+256 holding 44 bytes, zero-padded, with a length byte of 44.
                if (tail > 0) {
                    val content = ByteArray(4 + 128 + 1)
                    flash.getBytes().copyInto(content, destinationOffset = 0, startIndex = 0, endIndex = 4)
                    data.copyInto(content, destinationOffset = 4, startIndex = block * 128, endIndex = block * 128 + tail)
                    content[content.lastIndex] = tail.toByte()
                    val frame = device.create(BOOT_FW_BLOCK, content, GcpFrame.Type.CMD)
                    frame.asGCP()?.dst = converter.byteToModule(module)
                    frames.add(frame)
                }
            }

            // 添加 BOOT_END 帧
            frames.add(device.create(BOOT_END, versionBytes, GcpFrame.Type.CMD))

            return frames
        }
    }

    private class Header(
        val module: Byte,
        val size: Int,
        val file: Int,
        val flash: Int
    ) {
        /**
         * The range is half-open, ending at file + size.
         */
        val dataRange = file until file + size
        override fun toString(): String {
            return "Header(module:${module.toInt()}, size:$size, file:$file, flash:$flash)"
        }

        companion object {
            /**
             * Byte 0 is the module and bytes 1 to 3 are not read. Size, file offset and flash
             * address are each read from four bytes.
             */
            fun build(bytes: ByteArray): Header? {
                if (bytes.size < 16) {
                    return null
                }
                val module = bytes[0]
                val size = bytes.sliceArray(4 until 8).toInt()
                val file = bytes.sliceArray(8 until 12).toInt()
                val flash = bytes.sliceArray(12 until 16).toInt()
                return Header(module, size, file, flash)
            }
        }
    }

    private class Package(
        val header: Header,
        val bytes: ByteArray
    ) {
        override fun toString(): String {
            return "Package<$header - ${bytes.size}>"
        }
    }
}
