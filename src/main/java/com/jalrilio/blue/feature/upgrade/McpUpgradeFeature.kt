/*
 * Upgrades devices whose image is already a sequence of encoded frames. analyze decodes them with
 * device.decode, finds the BOOT_INFO frame, unpacks its sub-frames with Codec.decodeMCPSubPackage,
 * and takes the version from sub-frame 2. checkAckOk pairs each reply with the sent command:
 * start, info and end have their own checks. For any other frame, the 4-byte value in the reply's
 * sub-frame 15 must equal the one in the sent frame's sub-frame 1.
 */
package com.jalrilio.blue.feature.upgrade

import com.jalrilio.blue.ErrorCode
import com.jalrilio.blue.Failure
import com.jalrilio.blue.StatusCode
import com.jalrilio.blue.Success
import com.jalrilio.blue.Version
import com.jalrilio.blue.codec.Codec
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toInt
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

@Suppress("SpellCheckingInspection")
open class McpUpgradeFeature(device: Device) : BaseUpgradeFeature(device) {

    companion object {
        private const val BOOT_END: UByte = 0xFFu

        private const val BOOT_START: UByte = 0x03u

        private const val BOOT_INFO: UByte = 0x04u
    }

    /**
     * BOOT_START, BOOT_INFO and BOOT_END wait 300 ms; all other frames wait 5 seconds.
     */
    override fun timeout(frame: Frame): Duration {
        return when (frame.cmd.toUByte()) {
            BOOT_START, BOOT_INFO, BOOT_END -> 300.toDuration(DurationUnit.MILLISECONDS)

            else                            -> 5.toDuration(DurationUnit.SECONDS)
        }
    }

    /**
     * The three boot commands return a null repeat count, while all other frames return 3.
     */
    override fun repeatCount(frame: Frame): Int? {
        return when (frame.cmd.toUByte()) {
            BOOT_START, BOOT_INFO, BOOT_END -> null
            else                            -> 3
        }
    }

    override fun analyze(bytes: ByteArray): Pair<ErrorCode?, List<Frame>> {
        // Error results still return the decoded frames, so the caller gets them whatever the
        // outcome.
        val frames = device.decode(bytes, false)
        if (frames.isEmpty()) {
            return ErrorCode.UPGRADE_PARSE_ERROR to frames
        }
        // A BOOT_INFO frame with content whose sub-frames decode is required; if there is none,
        // the result is a version error.
        val bootInfo = frames.firstOrNull {
            it.intCmd == BOOT_INFO.toInt() && it.content != null
        }?.let {
            val content = it.content ?: return ErrorCode.UPGRADE_VERSION_ERROR to frames
            Codec.decodeMCPSubPackage(content)
        } ?: return ErrorCode.UPGRADE_VERSION_ERROR to frames
        // sub-frame 2 carries the firmware version
        val versionFrame = bootInfo.firstOrNull {
            val content = it.content ?: return@firstOrNull false
            it.intCmd == 2 && content.size >= 3
        } ?: return ErrorCode.UPGRADE_VERSION_ERROR to frames
        val content = versionFrame.content ?: return ErrorCode.UPGRADE_VERSION_ERROR to frames
        // Version is read from the first three bytes of sub-frame 2, and only an image older than
        // the device firmware is refused.
        val version = Version(content[0], content[1], content[2])
        if (version < device.firmware) {
            return ErrorCode.UPGRADE_VERSION_ERROR to frames
        }
        return null to frames
    }

    override fun checkAckOk(send: Frame, receive: Frame): StatusCode {
        if (send.cmd.toUByte() == BOOT_START && receive.cmd.toUByte() == BOOT_START) {
            val content = receive.content ?: return Failure(ErrorCode.UPGRADE_ACK_ERROR)
            // Boot-start succeeds only when the reply's first content byte is 0; empty content
            // fails.
            return if (content.isEmpty() || content[0] != 0.toByte()) {
                Failure(ErrorCode.UPGRADE_ACK_ERROR)
            } else {
                Success
            }
        }
        if (send.cmd.toUByte() == BOOT_INFO && receive.cmd.toUByte() == BOOT_INFO) {
            return checkAckBootInfo(receive)
        }
        // A BOOT_END reply is accepted without looking at its content.
        if (send.cmd.toUByte() == BOOT_END && receive.cmd.toUByte() == BOOT_END) {
            return Success
        }
        if (send.intCmd != receive.intCmd) {
            return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        }
        // the 4-byte value in ack sub-frame 15 must match the one in sent sub-frame 1
        val content = receive.content ?: return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        val bootInfo = Codec.decodeMCPSubPackage(content) ?: return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        val ackCheck = bootInfo.firstOrNull {
            it.intCmd == 15
        }?.content?.takeIf { it.size >= 4 }?.toInt() ?: return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        val sendContent = send.content ?: return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        val sendInfo = Codec.decodeMCPSubPackage(sendContent)
        val sendCheck = sendInfo?.firstOrNull {
            it.intCmd == 1
        }?.content?.takeIf { it.size >= 4 }?.toInt() ?: return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        return if (ackCheck == sendCheck) Success else Failure(ErrorCode.UPGRADE_ACK_ERROR)
    }

    @Suppress("UNUSED_PARAMETER")
    open fun checkAckBootInfo(receive: Frame): StatusCode {
        return Success
    }

    override fun toString(): String {
        return "<FEATURE[UPGRADE-MCP]>"
    }

}
