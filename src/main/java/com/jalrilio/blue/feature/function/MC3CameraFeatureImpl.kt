/*
 * Translates camera types to and from the one-byte codes 0 to 5 for this model, keeping the rest
 * of the camera behaviour from MC1CameraFeatureImpl. byteToCameraType and cameraTypeToByte are
 * inverses over the six types in cameraTypeOptions.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC3CameraFeatureImpl(device: Device, cmd: Cmd) : MC1CameraFeatureImpl(device, cmd) {
    override val cameraTypeOptions =
        listOf(
            CameraType.SHUTTER_CABLE,
            CameraType.MCSC_MULTI,
            CameraType.MCSC_MULTI_C,
            CameraType.MCSC_REMOTE,
            CameraType.M3C_USB,
            CameraType.M3C_LANC
        )

    /**
     * Any byte outside 0 to 5, including negative bytes, decodes to CameraType.UNKNOWN.
     */
    override fun byteToCameraType(value: Byte): CameraType {
        return when (value.toInt()) {
            0 -> CameraType.SHUTTER_CABLE
            1 -> CameraType.MCSC_MULTI
            2 -> CameraType.MCSC_MULTI_C
            3 -> CameraType.MCSC_REMOTE
            4 -> CameraType.M3C_USB
            5 -> CameraType.M3C_LANC
            else -> CameraType.UNKNOWN
        }
    }

    /**
     * Never returns null: for example M3C_LANC encodes as 5, and any type not listed, such as
     * UNKNOWN, falls to -1, which toByte keeps as the byte 0xFF.
     */
    override fun cameraTypeToByte(type: CameraType): Byte? {
        return when (type) {
            CameraType.SHUTTER_CABLE -> 0
            CameraType.MCSC_MULTI -> 1
            CameraType.MCSC_MULTI_C -> 2
            CameraType.MCSC_REMOTE -> 3
            CameraType.M3C_USB -> 4
            CameraType.M3C_LANC -> 5
            else -> -1
        }.toByte()
    }
}
