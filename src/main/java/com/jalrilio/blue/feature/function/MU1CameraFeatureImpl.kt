/*
 * Extends the MU0 camera feature with six selectable camera types, each mapped to a byte code from
 * 0 through 5 in both directions, and with a query that asks the device for its camera type.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MU1CameraFeatureImpl(
    device: Device,
    cmd: Cmd
) : MU0CameraFeatureImpl(device, cmd) {
    override val cameraTypeOptions: List<CameraType> = listOf(
        CameraType.SHUTTER_CABLE,
        CameraType.MCSC_MULTI,
        CameraType.MCSC_MULTI_C,
        CameraType.MCSC_REMOTE,
        CameraType.M3C_USB,
        CameraType.M3C_LANC,
    )

    /**
     * Codes outside 0..5 decode to UNKNOWN; for example, 3 decodes to MCSC_REMOTE.
     */
    override fun byteToCameraType(b: Byte): CameraType {
        return when (b) {
            0.toByte() -> CameraType.SHUTTER_CABLE
            1.toByte() -> CameraType.MCSC_MULTI
            2.toByte() -> CameraType.MCSC_MULTI_C
            3.toByte() -> CameraType.MCSC_REMOTE
            4.toByte() -> CameraType.M3C_USB
            5.toByte() -> CameraType.M3C_LANC
            else -> CameraType.UNKNOWN
        }
    }

    /**
     * Types not in the list encode to -1 rather than to null as in the MU0 parent.
     */
    override fun cameraTypeToByte(type: CameraType): Byte? {
        return when (type) {
            CameraType.SHUTTER_CABLE -> 0.toByte()
            CameraType.MCSC_MULTI -> 1.toByte()
            CameraType.MCSC_MULTI_C -> 2.toByte()
            CameraType.MCSC_REMOTE -> 3.toByte()
            CameraType.M3C_USB -> 4.toByte()
            CameraType.M3C_LANC -> 5.toByte()
            else -> (-1).toByte()
        }
    }

    /**
     * Sends the camera type byte as the payload of the query command.
     */
    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.cameraType))
    }
}
