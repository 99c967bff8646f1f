/*
 * Shared shape of a protocol frame: a command byte, an optional payload, an unsigned view of the
 * command, and checked casts that return null when the frame is another kind.
 */
package com.jalrilio.blue.codec.frame

import com.jalrilio.blue.codec.Codec

/**
 * 帧
 */
interface Frame {
    val cmd: Byte
    val content: ByteArray?
    val hasContent: Boolean
        get() {
            return content?.isNotEmpty() ?: false
        }
    val intCmd: Int
        get() {
            // Masking with 0xFF gives the unsigned value, so a cmd of 0x80 (-128 as a Byte)
            // becomes 128.
            return 0xFF and cmd.toInt()
        }

    fun asMCP(): McpFrame? {
        return this as? McpFrame
    }

    fun asGCP(): GcpFrame? {
        return this as? GcpFrame
    }

    fun getProtocol(): Codec.Protocol
}
