/*
 * MCP frame holding only a command byte and an optional payload; its protocol is always MCP.
 */
package com.jalrilio.blue.codec.frame

import com.jalrilio.blue.codec.Codec
import com.jalrilio.blue.ext.toHexString

/**
 * MCP 帧
 * 包含 命令码 + 负载
 */
class McpFrame(
    override val cmd: Byte,
    override val content: ByteArray?
) : Frame {

    override fun getProtocol(): Codec.Protocol {
        return Codec.Protocol.MCP
    }

    override fun toString(): String {
        // The command prints as signed hex, so 0xFF shows as -1.
        return "<MCPCodec.Frame: ${cmd.toString(16)} -> ${content?.toHexString()} >"
    }
}
