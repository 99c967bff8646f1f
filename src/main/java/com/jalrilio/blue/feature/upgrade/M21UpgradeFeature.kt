/*
 * Turns an M21 firmware image into an ordered list of GCP command frames, and judges each device
 * reply during the upgrade. analyze parses the image into a File of per-module Packages and
 * rejects it on a product mismatch or an older version. It then builds the frames with
 * generateFrames and refills three module lists that checkAckOk drains as acks arrive. The frames
 * go out in this order: enter; then start, data blocks and end for each package; then version and
 * exit. timeout and repeatCount set the wait and retry budget per frame.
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
import com.jalrilio.blue.ext.toShort
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

// UUID-M21-升级:
// CMD: [准备升级] - 0x01
// CMD: [流程开始] - 0x02
// CMD: [固件数据] - 0x03
// CMD: [流程结束] - 0x04
// CMD: [升级完成] - 0x05
// SET: [写入版本] - 0x06
class M21UpgradeFeature(device: Device) : BaseUpgradeFeature(device) {

    companion object {

        /**
         * Command bytes are sent as the frame cmd, and checkAckOk refuses any reply whose cmd
         * differs from the frame it answers.
         */
        private const val BOOT_ENTER: Byte = 0x01
        private const val BOOT_START: Byte = 0x02
        private const val BOOT_FW_BLOCK: Byte = 0x03
        private const val BOOT_END: Byte = 0x04
        private const val BOOT_EXIT: Byte = 0x05
        private const val BOOT_VERSION: Byte = 0x06

        /**
         * Reply status codes are read from the first content byte, except for data blocks, where
         * the status is the fifth byte.
         */
        private const val BOOT_ENTER_RSP_SUCCESS: Byte = 0x00
        private const val BOOT_ENTER_RSP_FAILURE: Byte = 0x01

        private const val BOOT_START_RSP_SUCCESS: Byte = 0x00
        private const val BOOT_START_RSP_ADDR_ERR: Byte = 0x01
        /**
         * An erase error is reported as UPGRADE_PROGRAM_ERROR, the same code as a block
         * programming error.
         */
        private const val BOOT_START_RSP_ERASE_ERR: Byte = 0x02

        private const val BOOT_FW_BLOCK_RSP_SUCCESS: Byte = 0x00
        private const val BOOT_FW_BLOCK_RSP_ADDR_ERR: Byte = 0x01
        private const val BOOT_FW_BLOCK_RSP_PROGRAM_ERR: Byte = 0x02

        private const val BOOT_END_RSP_SUCCESS: Byte = 0x00
        private const val BOOT_END_RSP_VERIFY_ERR: Byte = 0x01

        private const val BOOT_EXIT_RSP_SUCCESS: Byte = 0x00
        private const val BOOT_EXIT_RSP_FAILURE: Byte = 0x01
    }

    override fun toString(): String = "<FEATURE[UPGRADE-GCP-M21]>"

    /**
     * These lists hold the modules that still owe an ack for enter, exit and version. analyze
     * fills them and checkAckOk drains them, so analyze must run before replies are checked.
     */
    private val enterModules: MutableList<GcpFrame.Module> = mutableListOf()
    private val exitModules:  MutableList<GcpFrame.Module> = mutableListOf()
    private val versionModules:  MutableList<GcpFrame.Module> = mutableListOf()

    override fun analyze(bytes: ByteArray): Pair<ErrorCode?, List<Frame>> {
        // A null result means the image is shorter than 8 bytes, has an unknown product, or has a
        // header table or header that fails its bounds checks.
        val file = File.build(bytes, device.converter) ?:
        return ErrorCode.UPGRADE_PARSE_ERROR to emptyList()
        if (ProviderImp.allowDebugLog) Log.i("GCP-M21-Upgrade", "analyze: \n$file\n")
        if (file.product != device.product) return ErrorCode.UPGRADE_PARSE_ERROR to emptyList()
        // An equal version is accepted; only an image older than the running firmware is refused.
        if (file.version < device.firmware) return ErrorCode.UPGRADE_VERSION_ERROR to emptyList()
        // The cast throws if the device's converter is not a GcpConverter.
        val converter = device.converter as GcpConverter

        val frames = file.generateFrames(device)
        if (frames.isEmpty()) return ErrorCode.UPGRADE_PARSE_ERROR to emptyList()

        // Clearing first stops acks still pending from an earlier analyze call from carrying over
        // to this image.
        enterModules.clear()
        exitModules.clear()
        versionModules.clear()

        // One entry is added per module that owns a package, so enter, exit and version each wait
        // for one ack from every such module.
        file.packages.distinctBy { it.header.module }.forEach { p ->
            val module = converter.byteToModule(p.header.module)
            enterModules.add(module)
            exitModules.add(module)
            versionModules.add(module)
        }
        return null to frames
    }

    override fun timeout(frame: Frame): Duration {
        return when(frame.cmd) {
            // Control commands get 2 seconds; anything else, which here means data blocks, gets
            // 500 ms.
            BOOT_ENTER, BOOT_EXIT, BOOT_VERSION, BOOT_START, BOOT_END -> 2.toDuration(DurationUnit.SECONDS) // 2s
            else -> 500.toDuration(DurationUnit.MILLISECONDS) // 500ms
        }
    }

    override fun repeatCount(frame: Frame): Int = 3

    /**
     * Returns null while more acks are awaited, Success when the frame is done, and Failure for a
     * malformed or negative reply. A reply that is not a GcpFrame, has a different cmd, or has
     * missing or empty content fails before the command-specific checks.
     */
    override fun checkAckOk(send: Frame, receive: Frame): StatusCode? {
        if (receive !is GcpFrame) return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        if (send.cmd != receive.cmd) return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        val content = receive.content ?:
        return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        if (content.isEmpty()) return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        when (send.cmd) {

            BOOT_ENTER -> {
                if (content.first() != BOOT_ENTER_RSP_SUCCESS)
                    return Failure(ErrorCode.UPGRADE_ACK_ERROR)
                // remove drops only one occurrence and ignores an unlisted source. With modules A
                // and B listed, an ack from A returns null, a repeat from A still returns null,
                // and an ack from B returns Success.
                enterModules.remove(receive.src)
                if (enterModules.isNotEmpty()) return null
                return Success
            }

            BOOT_START -> return when(content.first()) {
                BOOT_START_RSP_SUCCESS -> Success
                BOOT_START_RSP_ADDR_ERR -> Failure(ErrorCode.UPGRADE_ADDR_ERROR)
                BOOT_START_RSP_ERASE_ERR -> Failure(ErrorCode.UPGRADE_PROGRAM_ERROR)
                else -> Failure(ErrorCode.UPGRADE_ACK_ERROR)
            }

            BOOT_END -> return when(content.first()) {
                BOOT_END_RSP_SUCCESS -> Success
                BOOT_END_RSP_VERIFY_ERR -> Failure(ErrorCode.UPGRADE_VERIFY_ERROR)
                else -> Failure(ErrorCode.UPGRADE_ACK_ERROR)
            }

            BOOT_FW_BLOCK -> {
                // The reply must reach index 4, because the status sits after four leading bytes.
                if (content.size < 5)
                    return Failure(ErrorCode.UPGRADE_ACK_ERROR)
                return when(content[4]) {
                    BOOT_FW_BLOCK_RSP_SUCCESS -> Success
                    BOOT_FW_BLOCK_RSP_ADDR_ERR -> Failure(ErrorCode.UPGRADE_ADDR_ERROR)
                    BOOT_FW_BLOCK_RSP_PROGRAM_ERR -> Failure(ErrorCode.UPGRADE_PROGRAM_ERROR)
                    else -> Failure(ErrorCode.UPGRADE_ACK_ERROR)
                }
            }

            BOOT_EXIT -> {
                if (content.first() != BOOT_EXIT_RSP_SUCCESS)
                    return Failure(ErrorCode.UPGRADE_ACK_ERROR)
                exitModules.remove(receive.src)
                if (exitModules.isNotEmpty()) return null
                return Success
            }

            BOOT_VERSION -> {
                // No status byte is checked here: any reply with a matching cmd and non-empty
                // content counts as that module's ack.
                versionModules.remove(receive.src)
                if (versionModules.isNotEmpty()) return null
                return Success
            }
        }

        // Any cmd outside the six handled above is refused.
        return Failure(ErrorCode.UPGRADE_ACK_ERROR)
    }

    /**
     * Describes one 16-byte entry of the image's header table: where a module's data lies in the
     * file and its flash address.
     */
    private class Header(val module: Byte,
                         val check: Short,
                         val size: Int,
                         val file: Int,
                         val flash: Int
    ) {

        /**
         * This is a half-open range over the image bytes; file 200 with size 300 gives 200..499.
         */
        val dataRange: IntRange get() = file until (size + file)

        companion object {

            fun build(bytes: ByteArray): Header? {
                // Byte 1 is skipped. check takes bytes 2-3, and size, file offset and flash
                // address take four bytes each, starting at 4, 8 and 12.
                if (bytes.size < 16) return null
                val module = bytes[0]
                val check = bytes.sliceArray(2..3).toShort()
                val size = bytes.sliceArray(4..7).toInt()
                val file = bytes.sliceArray(8..11).toInt()
                val flash = bytes.sliceArray(12..15).toInt()
                return Header(module, check, size, file, flash)
            }
        }

        override fun toString(): String = "Header(module:${module.toInt()}, size:$size, file:$file, flash:$flash)"
    }

    private class Package(val header: Header, val bytes: ByteArray) {
        override fun toString(): String = "Package<$header - ${bytes.size}>"
    }

    /**
     * The image is laid out as an 8-byte preamble (product byte, three version bytes, package
     * count at byte 4, bytes 5-7 unread), then a table of 16-byte headers from offset 8, then
     * package data wherever the headers point.
     */
    private class File(val product: Product, val version: Version, val packages: List<Package>) {

        companion object {

            fun build(bytes: ByteArray, converter: ByteConverter): File? {
                if (bytes.size < 8) return null
                val product = converter.byteToProduct(bytes[0])
                if (product == Product.UNKNOWN) return null
                val version = Version(bytes[1], bytes[2], bytes[3])
                val count = bytes[4]
                // The image must extend past the header table: with count 2 the table ends at byte
                // 40, so at least 41 bytes are needed.
                if (8 + 16 * count >= bytes.size) return null
                val packages = mutableListOf<Package>()
                for (i in 0 until count) {
                    val headerRange = (8 + 16 * i) until (8 + 16 * (i + 1))
                    val header = Header.build(bytes.sliceArray(headerRange)) ?:
                    return null
                    // file and size are summed as Long so a large pair cannot overflow Int and
                    // pass the bound; negative values are rejected before slicing.
                    if (header.size < 0 || header.file < 0 ||
                        header.file.toLong() + header.size.toLong() > bytes.size) return null
                    val dataRange = header.dataRange
                    val data = bytes.sliceArray(dataRange)
                    packages.add(Package(header, data))
                }
                return File(product, version, packages)
            }
        }

        /**
         * Each per-package frame is addressed to that package's module, while enter, version and
         * exit go only to the gimbal.
         */
        fun generateFrames(device: Device): MutableList<Frame> {
            val converter = (device.converter as GcpConverter)
            val bytes = mutableListOf<Frame>()
            // 准备升级
            val enter = device.create(BOOT_ENTER, null, GcpFrame.Type.CMD)
            // When asGCP returns null the destination stays unset, but the frame is still added.
            enter.asGCP()?.dst = GcpFrame.Module.GIMBAL
            bytes.add(enter)

            packages.forEach { p ->
                val flash = p.header.flash
                val module = p.header.module
                val check = p.header.check
                val id = converter.byteToModule(module)

                val data = p.bytes
                // Data is split into full 128-byte blocks plus one shorter tail; 300 bytes gives 2
                // full blocks and a 44-byte tail.
                val packagesCount = data.size / 128
                val mod = data.size % 128

                // The start payload is the flash address followed by the package length.
                val startFrame = device.create(BOOT_START, flash.getBytes() + data.size.getBytes(), GcpFrame.Type.CMD)
                startFrame.asGCP()?.also { it.dst = id }
                bytes.add(startFrame)

                // offset is the block's position within this package's data, restarting at 0 for
                // each package; it is not the flash address.
                var offset = 0
                repeat(packagesCount) {
                    // Each block payload is 133 bytes: a 4-byte offset, 128 data bytes, and a
                    // length byte at index 132.
                    val block = ByteArray(128 + 5)
                    System.arraycopy(offset.getBytes(), 0, block, 0, 4)    // addr-4byte
                    System.arraycopy(data, it * 128, block, 4, 128)  // data-128byte
                    // 128 does not fit a signed byte, so the stored value is the bit pattern 0x80,
                    // which reads as -128 as a Byte.
                    block[132] = 128.toByte()                                  // size-1byte

                    val blockFrame = device.create(BOOT_FW_BLOCK, block, GcpFrame.Type.CMD)
                    blockFrame.asGCP()?.also { frame -> frame.dst = id }
                    bytes.add(blockFrame)

                    offset += 128
                }

                if (mod > 0) {
                    // The tail uses the same 133-byte layout, and bytes after the copied data stay
                    // zero. With the 300-byte example the tail sits at offset 256 with length byte
                    // 44.
                    val block = ByteArray(128 + 5)
                    System.arraycopy(offset.getBytes(), 0, block, 0, 4)    // addr-4byte
                    System.arraycopy(data, packagesCount * 128, block, 4, mod)  // data-N byte
                    block[132] = mod.toByte()                                  // size-1byte
                    val blockFrame = device.create(BOOT_FW_BLOCK, block, GcpFrame.Type.CMD)
                    blockFrame.asGCP()?.also { frame -> frame.dst = id }
                    bytes.add(blockFrame)
                }

                // The end frame carries the header's check value, and a reply of
                // BOOT_END_RSP_VERIFY_ERR becomes UPGRADE_VERIFY_ERROR.
                val endFrame = device.create(BOOT_END, check.getBytes(), GcpFrame.Type.CMD)
                endFrame.asGCP()?.also { it.dst = id }
                bytes.add(endFrame)
            }

            // 写固件版本
            val versionData = byteArrayOf(version.one, version.two, version.three)
            // The version frame is sent as SET rather than CMD, after every package and before
            // exit.
            val versionFrame = device.create(BOOT_VERSION, versionData, GcpFrame.Type.SET)
            versionFrame.asGCP()?.also { it.dst = GcpFrame.Module.GIMBAL }
            bytes.add(versionFrame)

            // 全部执行结束
            val exit = device.create(BOOT_EXIT, null, GcpFrame.Type.CMD)
            exit.asGCP()?.dst = GcpFrame.Module.GIMBAL
            bytes.add(exit)

            return bytes
        }

        override fun toString(): String = "File[product:$product - version:$version - packages:$packages]"
    }
}
