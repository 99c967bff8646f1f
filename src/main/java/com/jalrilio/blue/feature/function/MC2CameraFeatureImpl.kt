/*
 * Camera feature that reuses M13CameraFeatureImpl and replaces its camera type table. It defines
 * the six types offered and the two-way mapping between each type and its wire byte, from 0x00 to
 * 0x05.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2CameraFeatureImpl(
    device: Device,
    cmd: Cmd
) : M13CameraFeatureImpl(device, cmd) {
    override val cameraTypeOptions: List<CameraType> = listOf(
        CameraType.SHUTTER_CABLE,
        CameraType.MCSC_MULTI,
        CameraType.MCSC_MULTI_C,
        CameraType.MCSC_REMOTE,
        CameraType.M3C_USB,
        CameraType.M3C_LANC,
    )

    /**
     * Bytes outside 0x00..0x05, such as 0x06, decode to UNKNOWN instead of failing.
     */
    override fun byteToCameraType(b: Byte): CameraType {
        return when (b) {
            0x00.toByte() -> CameraType.SHUTTER_CABLE
            0x01.toByte() -> CameraType.MCSC_MULTI
            0x02.toByte() -> CameraType.MCSC_MULTI_C
            0x03.toByte() -> CameraType.MCSC_REMOTE
            0x04.toByte() -> CameraType.M3C_USB
            0x05.toByte() -> CameraType.M3C_LANC
            else -> CameraType.UNKNOWN
        }
    }

    /**
     * Any type not listed, including UNKNOWN, encodes as -1, which toByte keeps as 0xFF. Keep this
     * table in step with byteToCameraType so that a round trip returns the same type.
     */
    override fun cameraTypeToByte(type: CameraType): Byte {
        return when (type) {
            CameraType.SHUTTER_CABLE -> 0x00
            CameraType.MCSC_MULTI -> 0x01
            CameraType.MCSC_MULTI_C -> 0x02
            CameraType.MCSC_REMOTE -> 0x03
            CameraType.M3C_USB -> 0x04
            CameraType.M3C_LANC -> 0x05
            else -> {
                -1
            }
        }.toByte()
    }
}
