/*
 * LCP frame holding only a command byte and an optional payload; its protocol is always LCP.
 */
package com.jalrilio.blue.codec.frame

import com.jalrilio.blue.codec.Codec
import com.jalrilio.blue.ext.toHexString

/**
 * LCP 帧
 * 包含 命令码 + 负载
 */
class LCPFrame(
    override val cmd: Byte,
    override val content: ByteArray?
) : Frame {
    override fun getProtocol(): Codec.Protocol {
        return Codec.Protocol.LCP
    }

    override fun toString(): String {
        // The command prints as signed hex, so 0xFF shows as -1.
        return "<LCPCodec.Frame: ${cmd.toString(16)} -> ${content?.toHexString()} >"
    }
}
