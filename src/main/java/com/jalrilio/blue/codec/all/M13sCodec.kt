/*
 * Adapts GcpCodec to the M13S protocol, supplying a protocol tag, a handshake byte sequence and a
 * two-way mapping between Module values and wire bytes, while the shared frame handling comes from
 * the base class.
 */
package com.jalrilio.blue.codec.all

import com.jalrilio.blue.codec.Codec
import com.jalrilio.blue.codec.frame.GcpFrame.Module

class M13sCodec : GcpCodec() {
    companion object {
        internal val HANDSHAKE_CMD: ByteArray by lazy {
            byteArrayOf(
                0xAA.toByte(),
                0x55,
                0x8,
                0x4,
                0x3,
                0x2,
                0x0,
                0x0
            )
        }
    }

    override val protocol: Codec.Protocol = Codec.Protocol.GCP_M13S

    override fun byteToModule(b: Byte): Module {
        return when (b) {
            0x01.toByte() -> Module.GIMBAL_MOTOR_PIT
            0x02.toByte() -> Module.GIMBAL_HANDLE
            0x03.toByte() -> Module.MOBILE
            0x04.toByte() -> Module.PC
            0x05.toByte() -> Module.GIMBAL
            else -> Module.UNDEFINED
        }
    }

    /**
     * Mirrors byteToModule for the five mapped modules; any other module is written as 0x81, which
     * byteToModule reads back as UNDEFINED.
     */
    override fun moduleToByte(module: Module): Byte {
        return when (module) {
            Module.GIMBAL_MOTOR_PIT -> 0x01.toByte()
            Module.GIMBAL_HANDLE -> 0x02.toByte()
            Module.MOBILE -> 0x03.toByte()
            Module.PC -> 0x04.toByte()
            Module.GIMBAL -> 0x05.toByte()
            else -> 0x81.toByte()
        }
    }
}
