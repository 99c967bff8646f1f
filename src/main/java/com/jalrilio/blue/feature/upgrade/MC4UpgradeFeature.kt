/*
 * Turns a firmware image into an ordered list of GCP upgrade frames and checks each device reply
 * against the frame that was sent. analyze parses the image with File.build, rejects a wrong
 * product or an older version, and gets the frames from generateFrames. The frames are a broadcast
 * boot-enter, then start, 128-byte blocks and end for each package, then a broadcast boot-exit.
 * analyze also fills enterModuleList and exitModuleList with each distinct target module.
 * checkAckOk drains those lists as modules answer enter and exit, so analyze must run before
 * replies are checked.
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

class MC4UpgradeFeature(device: Device) : BaseUpgradeFeature(device) {

    companion object {

        @Suppress("unused")
        private const val GCP_FC_00_CONNECT: Byte = 0

        private const val GCP_FC_01_BOOT_ENTER: Byte = 1

        private const val GCP_FC_02_BOOT_START: Byte = 2

        private const val GCP_FC_03_BOOT_FW_BLOCK: Byte = 3

        private const val GCP_FC_04_BOOT_END: Byte = 4

        private const val GCP_FC_05_BOOT_EXIT: Byte = 5

        @Suppress("unused")
        private const val GCP_FC_06_VERSION: Byte = 7


        /**
         * Reply codes are compared with the first content byte of an acknowledgement, where 0
         * means the step succeeded.
         */
        private const val GCP_BOOT_ENTER_RSP_00_SUCCEED: Byte = 0

        @Suppress("unused")
        private const val GCP_BOOT_ENTER_RSP_01_FAILED: Byte = 1

        private const val GCP_BOOT_START_RSP_00_SUCCEED: Byte = 0

        @Suppress("unused")
        private const val GCP_BOOT_FW_BLOCK_RSP_01_UNAVAILABLE: Byte = 1

        @Suppress("unused")
        private const val GCP_BOOT_FW_BLOCK_RSP_02_ADDR_ERR: Byte = 2

        @Suppress("unused")
        private const val GCP_BOOT_FW_BLOCK_RSP_03_ERASE_ERR: Byte = 3

        @Suppress("unused")
        private const val GCP_BOOT_FW_BLOCK_RSP_04_PROGRAM_ERR: Byte = 4

        @Suppress("unused")
        private const val GCP_BOOT_FW_BLOCK_RSP_05_VERIFY_ERR: Byte = 5

    }

    /**
     * Enter and exit frames wait 1 second for a reply; start, block, end and any other command
     * wait 300 ms.
     */
    override fun timeout(frame: Frame): Duration {
        return when (frame.cmd) {
            GCP_FC_01_BOOT_ENTER,
            GCP_FC_05_BOOT_EXIT,                        -> 1.toDuration(DurationUnit.SECONDS)

            GCP_FC_02_BOOT_START, GCP_FC_03_BOOT_FW_BLOCK, GCP_FC_04_BOOT_END -> 300.toDuration(DurationUnit.MILLISECONDS)

            else                                        -> 300.toDuration(DurationUnit.MILLISECONDS)
        }
    }

    /**
     * Every frame gets the same repeat count of 3, whatever its command.
     */
    override fun repeatCount(frame: Frame): Int? = 3

    /**
     * A 16-byte package descriptor: byte 0 is the module, bytes 1..3 are skipped, then size, data
     * offset in the file and flash start address, each read from 4 bytes by toInt.
     */
    private class Header(val module: Byte, val size: Int, val file: Int, val flash: Int) {

        companion object {

            /**
             * Returns null only when fewer than 16 bytes are given; bytes past index 15 are
             * ignored.
             */
            fun build(bytes: ByteArray): Header? {
                if (bytes.size < 16) {
                    return null
                }
                val module = bytes[0]
                val size = bytes.sliceArray(4..7).toInt()
                val file = bytes.sliceArray(8..11).toInt()
                val flash = bytes.sliceArray(12..15).toInt()
                return Header(module, size, file, flash)
            }

        }

        /**
         * Data bytes of this package inside the whole image, e.g. file 40 and size 300 give 40
         * until 340, indices 40..339; File.build rejects headers whose range would run past the
         * image.
         */
        val dataRange: IntRange
            get() = file until (size + file)

        override fun toString(): String {
            return "Header(module:$module, size:$size, file:$file, flash:$flash)"
        }

    }

    /**
     * Pairs a descriptor with the copy of the image bytes it points at.
     */
    private class Package(val header: Header, val bytes: ByteArray) {

        override fun toString(): String {
            return "Package<$header - ${bytes.size}>"
        }

    }

    private class File(val product: Product, val version: Version, val packages: List<Package>) {

        companion object {

            /**
             * Image layout: byte 0 product, bytes 1..3 version, byte 4 package count, bytes 5..7
             * skipped, then one 16-byte descriptor per package; returns null for a short image, an
             * unknown product, descriptors that do not fit, or any package range outside the
             * image.
             */
            fun build(bytes: ByteArray, converter: ByteConverter): File? {
                if (bytes.size < 8) {
                    return null
                }
                val product = converter.byteToProduct(bytes[0])
                if (product == Product.UNKNOWN) {
                    return null
                }
                val version = Version(bytes[1], bytes[2], bytes[3])
                val packageSize = bytes[4]
                // The descriptor area must end before the image does, e.g. two packages need more
                // than 8 + 32 = 40 bytes.
                if (8 + packageSize * 16 >= bytes.size) {
                    return null
                }
                val packages = mutableListOf<Package>()
                // each package header is 16 bytes, following the 8-byte file header
                for (i in 0 until packageSize) {
                    val header = Header.build(bytes.sliceArray(IntRange(8 + i * 16, 8 + (i + 1) * 16 - 1))) ?: return null
                    // The bound is written as file > size - size so that file + size is never
                    // computed and cannot overflow; e.g. with a 1000-byte image and size 300, file
                    // may be at most 700.
                    if (header.file < 0 || header.size < 0 || header.file > bytes.size - header.size) {
                        return null
                    }
                    packages.add(Package(header, bytes.sliceArray(header.dataRange)))
                }
                return File(product, version, packages)
            }

        }

        override fun toString(): String {
            return "File[product:$product - version:$version - packages:$packages]"
        }

        /**
         * The device's converter must be a GcpConverter, since the cast throws otherwise.
         */
        fun generateFrames(device: Device): List<Frame> {
            val converter = device.converter
            converter as GcpConverter
            val frames = mutableListOf<Frame>()
            // The three version parts are sent as the payload of every boot-start frame.
            val versionPayload = byteArrayOf((version.one).toByte(), (version.two).toByte(), (version.three).toByte())
            frames.add(device.create(GCP_FC_01_BOOT_ENTER, dst = GcpFrame.Module.BROADCAST))
            for (p in packages) {
                var flash = p.header.flash
                val module = converter.byteToModule(p.header.module)
                frames.add(device.create(GCP_FC_02_BOOT_START, versionPayload, dst = module))
                val bytes = p.bytes
                // Splits package data into full 128-byte blocks plus a remainder, e.g. 300 bytes
                // give count 2 and mod 44.
                val count = bytes.size / 128
                val mod = bytes.size % 128
                // block layout: 4-byte flash address, 128 data bytes, data length
                for (c in 0 until count) {
                    // 133 bytes: flash address at the front, 128 data bytes from index 4, and a
                    // length byte at index 132.
                    val data = ByteArray(4 + 128 + 1)
                    flash.getBytes().indices.forEach { index ->
                        data[index] = flash.getBytes()[index]
                    }
                    // Copies image bytes c*128 .. c*128+127 into data[4..131]; e.g. block 1 takes
                    // package bytes 128..255.
                    bytes.indices.forEach { index ->
                        if (index >= c * 128 && index < c * 128 + 128) {
                            data[4 + (index - c * 128)] = bytes[index]
                        }
                    }
                    // A full block declares its length as 0x80, which is 128.
                    data[128 + 4] = 0x80.toByte()
                    frames.add(device.create(GCP_FC_03_BOOT_FW_BLOCK, data, dst = module))
                    // Each following block is written 128 bytes further on in flash.
                    flash += 128
                }
                // The last partial block keeps zeros after its mod data bytes, because a new
                // ByteArray starts zeroed, and declares only mod bytes, e.g. 44.
                if (mod > 0) {
                    val data = ByteArray(4 + 128 + 1)
                    flash.getBytes().indices.forEach { index ->
                        data[index] = flash.getBytes()[index]
                    }
                    bytes.indices.forEach { index ->
                        if (index >= count * 128 && index < count * 128 + mod) {
                            data[4 + (index - count * 128)] = bytes[index]
                        }
                    }
                    data[128 + 4] = mod.toByte()
                    frames.add(device.create(GCP_FC_03_BOOT_FW_BLOCK, data, dst = module))
                }
                // Each package is closed with its own end frame to the same module before the next
                // package starts.
                frames.add(device.create(GCP_FC_04_BOOT_END, dst = module))
            }
            frames.add(
                device.create(
                    GCP_FC_05_BOOT_EXIT,
                    dst = GcpFrame.Module.BROADCAST,
                )
            )
            return frames
        }

    }

    /**
     * Modules that still have to acknowledge boot-enter; rebuilt by analyze and drained by
     * checkAckOk.
     */
    private val enterModuleList: MutableList<GcpFrame.Module> = mutableListOf()

    /**
     * Modules that still have to acknowledge boot-exit, kept in the same way as enterModuleList.
     */
    private val exitModuleList: MutableList<GcpFrame.Module> = mutableListOf()

    /**
     * Returns a parse error for an unreadable image or a product mismatch, and a version error
     * only when the image is older than the device firmware, so an equal version is accepted.
     */
    override fun analyze(bytes: ByteArray): Pair<ErrorCode?, List<Frame>> {
        val file = File.build(bytes, device.converter) ?: return ErrorCode.UPGRADE_PARSE_ERROR to emptyList()
        if (ProviderImp.allowDebugLog) {
            Log.i("GCP-V2-Upgrade", "analyze: \n${file}\n")
        }
        if (file.product != device.product) {
            return ErrorCode.UPGRADE_PARSE_ERROR to emptyList()
        }
        if (file.version < device.firmware) {
            return ErrorCode.UPGRADE_VERSION_ERROR to emptyList()
        }
        val converter = device.converter
        val frames = file.generateFrames(device)
        if (frames.isEmpty()) {
            return ErrorCode.UPGRADE_PARSE_ERROR to emptyList()
        }
        // Clearing drops modules left over from an earlier analyze call before the new set is
        // added.
        enterModuleList.clear()
        exitModuleList.clear()
        converter as GcpConverter
        // A module that owns several packages is listed, and acknowledges, once.
        for (p in file.packages.distinctBy { it.header.module }) {
            enterModuleList.add(converter.byteToModule(p.header.module))
            exitModuleList.add(converter.byteToModule(p.header.module))
        }
        return null to frames
    }

    /**
     * A reply counts only if it is a GcpFrame with the same command and non-empty content; any
     * other reply fails.
     */
    override fun checkAckOk(send: Frame, receive: Frame): StatusCode? {
        if (receive !is GcpFrame) {
            return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        }
        if (send.cmd != receive.cmd) {
            return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        }
        val bytes = receive.content ?: return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        if (bytes.isEmpty()) {
            return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        }
        when (send.cmd) {
            GCP_FC_01_BOOT_ENTER -> {
                if (bytes.first() != GCP_BOOT_ENTER_RSP_00_SUCCEED) {
                    return Failure(ErrorCode.UPGRADE_ACK_ERROR)
                }
                // Removal is by the replying module, so a repeated reply from one module changes
                // nothing; null is returned while other modules are still awaited.
                enterModuleList.remove(receive.src)
                if (enterModuleList.isNotEmpty()) {
                    return null
                }
            }

            GCP_FC_05_BOOT_EXIT -> {
                if (bytes.first() != GCP_BOOT_ENTER_RSP_00_SUCCEED) {
                    return Failure(ErrorCode.UPGRADE_ACK_ERROR)
                }
                exitModuleList.remove(receive.src)
                if (exitModuleList.isNotEmpty()) {
                    return null
                }
            }

            GCP_FC_03_BOOT_FW_BLOCK -> {
                // A block acknowledgement needs at least 5 bytes, and byte 4 must be zero.
                if (bytes.size < 5) {
                    return Failure(ErrorCode.UPGRADE_ACK_ERROR)
                }
                if (bytes[4] != 0.toByte()) {
                    return Failure(ErrorCode.UPGRADE_ACK_ERROR)
                }
                return Success
            }

            else -> {
                // Boot-start, boot-end and any other command succeed only when the first content
                // byte is 0.
                return when (bytes.first()) {
                    GCP_BOOT_START_RSP_00_SUCCEED -> Success
                    else                          -> Failure(ErrorCode.UPGRADE_ACK_ERROR)
                }
            }
        }
        // Reached only for enter or exit once the last awaited module has answered.
        return Success
    }

    override fun toString(): String {
        return "<FEATURE[UPGRADE-GCP]>"
    }

}
