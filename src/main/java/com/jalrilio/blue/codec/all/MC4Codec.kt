/*
 * Adapts GcpCodec to the MC4 protocol: it passes checkContainMagic = false to the base class, and
 * it supplies a handshake byte sequence and a module map in which 0x00 means broadcast and the
 * gimbal parts sit at 0x24 to 0x2A. Frames created here go from the mobile module to all modules
 * at once. Program and product lookups, along with framing, come from the base class.
 */
package com.jalrilio.blue.codec.all

import com.jalrilio.blue.codec.Codec
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.codec.frame.GcpFrame.Module

class MC4Codec : GcpCodec(checkContainMagic = false) {
    companion object {
        internal val HANDSHAKE_CMD: ByteArray by lazy {
            byteArrayOf(
                0xAA.toByte(),
                0x55,
                0xE.toByte(),
                0x4,
                0x2,
                0x1,
                0x0,
                0x3,
                0x2,
                0x2,
                0x0
            )
        }
    }

    override val protocol: Codec.Protocol = Codec.Protocol.GCP_MC4

    /**
     * Bytes 0x04 to 0x23, and those above 0x2A, are not listed, so they read as UNDEFINED.
     */
    override fun byteToModule(b: Byte): Module {
        return when (b) {
            0x00.toByte() -> Module.BROADCAST
            0x01.toByte() -> Module.DEVICE
            0x02.toByte() -> Module.MOBILE
            0x03.toByte() -> Module.PC
            0x24.toByte() -> Module.GIMBAL_MASTER
            0x25.toByte() -> Module.GIMBAL_CAMERA
            0x26.toByte() -> Module.GIMBAL_MOTOR_PIT
            0x27.toByte() -> Module.GIMBAL_MOTOR_ROL
            0x28.toByte() -> Module.GIMBAL_MOTOR_YAW
            0x29.toByte() -> Module.GIMBAL_HANDLE
            0x2A.toByte() -> Module.AI_TRACKING_MODULE
            else -> Module.UNDEFINED
        }
    }

    /**
     * Writes the codes that byteToModule reads, so a mapped module survives the round trip;
     * UNDEFINED and other unlisted modules become 0x81.
     */
    override fun moduleToByte(module: Module): Byte {
        return when (module) {
            Module.BROADCAST -> 0x00.toByte()
            Module.DEVICE -> 0x01.toByte()
            Module.MOBILE -> 0x02.toByte()
            Module.PC -> 0x03.toByte()
            Module.GIMBAL_MASTER -> 0x24.toByte()
            Module.GIMBAL_CAMERA -> 0x25.toByte()
            Module.GIMBAL_MOTOR_PIT -> 0x26.toByte()
            Module.GIMBAL_MOTOR_ROL -> 0x27.toByte()
            Module.GIMBAL_MOTOR_YAW -> 0x28.toByte()
            Module.GIMBAL_HANDLE -> 0x29.toByte()
            Module.AI_TRACKING_MODULE -> 0x2A.toByte()
            else -> 0x81.toByte()
        }
    }

    /**
     * The destination is BROADCAST rather than one module, so the frame is sent with destination
     * byte 0x00.
     */
    override fun create(cmd: Byte, content: ByteArray?): GcpFrame {
        return GcpFrame(
            cmd,
            content,
            protocol = protocol,
            src = Module.MOBILE,
            dst = Module.BROADCAST
        )
    }
}
