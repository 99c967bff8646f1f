/*
 * Parses a boot-info ack into per-command flags in infoMap, and sendAndWaitAck then completes
 * frames whose command is flagged false as success without sending them. Commands missing from the
 * map are sent normally, so the skipping only works once checkAckBootInfo has run, and
 * onDeAttached clears the flags.
 */
package com.jalrilio.blue.feature.upgrade

import com.jalrilio.blue.ErrorCode
import com.jalrilio.blue.Failure
import com.jalrilio.blue.StatusCode
import com.jalrilio.blue.Success
import com.jalrilio.blue.codec.Codec
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toShort
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.time.Duration

open class McpV2UpgradeFeature(device: Device) : McpUpgradeFeature(device) {

    /**
     * Keys are commands 5 to 20; true means that command's frame must be sent.
     */
    private val infoMap = mutableMapOf<Int, Boolean>()


    /**
     * Reads the boot info flags: bit i of the value marks whether command (i + 5) needs upgrading.
     */
    override fun checkAckBootInfo(receive: Frame): StatusCode {
        val frames = Codec.decodeMCPSubPackage(receive.content ?: return Failure(ErrorCode.UPGRADE_ACK_ERROR))
            ?: return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        val frame = frames.find { it.intCmd == 3 } ?: return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        val content = frame.content ?: return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        if (content.size < 2) {
            return Failure(ErrorCode.UPGRADE_ACK_ERROR)
        }
        // Example: value 0x0005 sets bits 0 and 2, so commands 5 and 7 map to true and the others
        // to false. A negative short still works, because sign extension keeps bit 15 set.
        val value = content.toShort().toInt()
        val range = 5..20
        for (i in 0 until 16) {
            infoMap[i + range.first] = ((1 shl i) and value) > 0
        }
        return Success
    }

    /**
     * Clearing stops stale flags from skipping frames for the next attached device.
     */
    override fun onDeAttached() {
        super.onDeAttached()
        infoMap.clear()
    }

    override suspend fun sendAndWaitAck(frame: Frame, timeout: Duration): StatusCode? {
        return suspendCancellableCoroutine { continuation ->
            // skip if needUpgrade == false
            if (infoMap.containsKey(frame.intCmd)) {
                if (infoMap[frame.intCmd] == false) {
                    continuation.resume(StatusCode.success)
                    return@suspendCancellableCoroutine
                }
            }

            // Each send replaces the inherited ack, so only one frame is awaited at a time.
            ack = Ack(
                send = frame,
                continuation = continuation,
                timeout = timeout,
                checkArc = ::checkAckOk
            )
            ack?.action(device)
        }
    }

    override fun toString(): String {
        return "<FEATURE[UPGRADE-MCP-V2]>"
    }
}
