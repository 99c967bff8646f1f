/*
 * Adapts GcpCodec to the M21 protocol: it passes checkContainMagic = false to the base class, and
 * it supplies a handshake byte sequence, module byte mappings and lookups from handshake bytes to
 * Program and Product. New frames made here go from the mobile module to the gimbal. How the base
 * class uses these overrides is outside this file.
 */
package com.jalrilio.blue.codec.all

import com.jalrilio.blue.Product
import com.jalrilio.blue.Program
import com.jalrilio.blue.codec.Codec
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.codec.frame.GcpFrame.Module

class M21Codec : GcpCodec(checkContainMagic = false) {
    companion object {
        internal val HANDSHAKE_CMD: ByteArray by lazy {
            byteArrayOf(
                0xAA.toByte(),
                0x55,
                0xA.toByte(),
                0x1,
                0x5,
                0x4,
                0,
                0
            )
        }
    }

    override val protocol: Codec.Protocol = Codec.Protocol.GCP_M21

    /**
     * The codes 0x01 to 0x08 map one-to-one onto modules; any other byte gives UNDEFINED.
     */
    override fun byteToModule(b: Byte): Module {
        return when (b) {
            0x01.toByte() -> Module.GIMBAL_CAMERA
            0x02.toByte() -> Module.GIMBAL_MOTOR_PIT
            0x03.toByte() -> Module.GIMBAL_MOTOR_ROL
            0x04.toByte() -> Module.GIMBAL_HANDLE
            0x05.toByte() -> Module.MOBILE
            0x06.toByte() -> Module.PC
            0x07.toByte() -> Module.GIMBAL
            0x08.toByte() -> Module.DEVICE
            else -> Module.UNDEFINED
        }
    }

    /**
     * The reverse of byteToModule; any unmapped module becomes 0x81, which decodes back to
     * UNDEFINED.
     */
    override fun moduleToByte(module: Module): Byte {
        return when (module) {
            Module.GIMBAL_CAMERA -> 0x01.toByte()
            Module.GIMBAL_MOTOR_PIT -> 0x02.toByte()
            Module.GIMBAL_MOTOR_ROL -> 0x03.toByte()
            Module.GIMBAL_HANDLE -> 0x04.toByte()
            Module.MOBILE -> 0x05.toByte()
            Module.PC -> 0x06.toByte()
            Module.GIMBAL -> 0x07.toByte()
            Module.DEVICE -> 0x08.toByte()
            else -> 0x81.toByte()
        }
    }

    /**
     * Each frame created for sending gets MOBILE as its source and GIMBAL as its destination.
     */
    override fun create(cmd: Byte, content: ByteArray?): GcpFrame {
        return GcpFrame(
            cmd,
            content,
            protocol = protocol,
            src = Module.MOBILE,
            dst = Module.GIMBAL
        )
    }

    /**
     * Only 0x01 and 0x02 are recognised here; any other byte yields UNKNOWN.
     */
    override fun byteToProgram(b: Byte): Program {
        return when (b) {
            0x01.toByte() -> Program.BOOT
            0x02.toByte() -> Program.NORMAL
            else -> Program.UNKNOWN
        }
    }

    /**
     * Products are coded 0x01 to 0x04, and every other byte maps to UNKNOWN.
     */
    override fun byteToProduct(b: Byte): Product {
        return when (b) {
            0x01.toByte() -> Product.MLG
            0x02.toByte() -> Product.MC5
            0x03.toByte() -> Product.M21
            0x04.toByte() -> Product.MC2C
            else -> Product.UNKNOWN
        }
    }
}
