/*
 * Supplies the GCP byte mappings shared by GCP codecs: product, program and frame type
 * conversions, plus a handshake parser, while each codec supplies its own module mapping. The
 * handshake reads a fixed layout from the content of command 0x00 and fills HandshakeInfo.
 */
package com.jalrilio.blue.codec

import com.jalrilio.blue.ErrorCode
import com.jalrilio.blue.Product
import com.jalrilio.blue.Program
import com.jalrilio.blue.Version
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.ext.toHexString

interface GcpConverter : ByteConverter {

    override fun byteToProduct(b: Byte): Product {
        return when (b.toInt()) {
            0x01 -> Product.M17
            0x03 -> Product.M17ST
            0x04 -> Product.MC4
            else -> Product.UNKNOWN
        }
    }

    override fun byteToProgram(b: Byte): Program {
        return when (b.toInt()) {
            0x01 -> Program.BOOT
            0x03 -> Program.NORMAL
            else -> Program.UNKNOWN
        }
    }

    fun byteToModule(b: Byte): GcpFrame.Module

    fun moduleToByte(module: GcpFrame.Module): Byte

    fun byteToType(b: Byte): GcpFrame.Type {
        return when (b.toInt()) {
            0x01 -> GcpFrame.Type.QUERY
            0x02 -> GcpFrame.Type.SET
            0x03 -> GcpFrame.Type.NOTIFY
            0x04 -> GcpFrame.Type.CMD
            0x05 -> GcpFrame.Type.ACK
            else -> GcpFrame.Type.UNDEFINED
        }
    }

    /**
     * Any type without a code, such as UNDEFINED, is written as 0x81, which byteToType reads back
     * as UNDEFINED.
     */
    fun typeToByte(type: GcpFrame.Type): Byte {
        return when (type) {
            GcpFrame.Type.QUERY -> 0x01
            GcpFrame.Type.SET -> 0x02
            GcpFrame.Type.NOTIFY -> 0x03
            GcpFrame.Type.CMD -> 0x04
            GcpFrame.Type.ACK -> 0x05
            else -> 0x81.toByte()
        }
    }

    /**
     * Returns null, which means success, when the frame has no content, has a command other than
     * 0x00, or has under 20 content bytes; such frames leave info unchanged.
     */
    override fun handshake(frame: Frame, info: ByteConverter.HandshakeInfo): ErrorCode? {
        val content = frame.content ?: return null
        return if (frame.intCmd == 0x00) {
            // Layout: byte 0 is the product, byte 1 the program, bytes 2–4 the hardware version,
            // bytes 5–7 the firmware version, and byte 8 to the end the uuid, so 20 content bytes
            // give a 12-byte uuid.
            if (content.size >= 0x14) {
                info.product = byteToProduct(content[0])
                info.program = byteToProgram(content[1])
                info.hardware = Version(content[2], content[3], content[4])
                info.firmware = Version(content[5], content[6], content[7])
                info.uuid = content.sliceArray(8 until content.size).toHexString()
                // Info is filled before these checks, so it keeps the parsed values even when an
                // error comes back; an unknown product is reported ahead of an unknown program.
                if (info.product == Product.UNKNOWN) {
                    ErrorCode.HANDSHAKE_UNSUPPORTED
                } else {
                    if (info.program == Program.UNKNOWN) {
                        ErrorCode.HANDSHAKE_PROGRAM_ERROR
                    } else {
                        null
                    }
                }
            } else {
                null
            }
        } else {
            null
        }
    }
}
