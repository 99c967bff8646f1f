/*
 * Translates the camera-type setting between a one-byte wire value and CameraType for six types,
 * numbered 0 to 5 in the order of cameraTypeOptions. It also narrows query to ask only for the
 * camera type. Decoding and encoding are inverse for those six types, and unrecognised bytes
 * decode to UNKNOWN.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd
import com.jalrilio.blue.feature.function.CameraType.M3C_LANC
import com.jalrilio.blue.feature.function.CameraType.M3C_USB
import com.jalrilio.blue.feature.function.CameraType.MCSC_MULTI
import com.jalrilio.blue.feature.function.CameraType.MCSC_MULTI_C
import com.jalrilio.blue.feature.function.CameraType.MCSC_REMOTE
import com.jalrilio.blue.feature.function.CameraType.SHUTTER_CABLE
import com.jalrilio.blue.feature.function.CameraType.UNKNOWN

class MC1V2019CameraFeatureImpl(device: Device, cmd: Cmd) : MC1CameraFeatureImpl(device, cmd) {
    override val cameraTypeOptions: List<CameraType> = listOf(
        SHUTTER_CABLE,
        MCSC_MULTI,
        MCSC_MULTI_C,
        MCSC_REMOTE,
        M3C_USB,
        M3C_LANC,
    )

    /**
     * Example: byte 2 gives MCSC_MULTI_C, while 6 or any negative byte gives UNKNOWN.
     */
    override fun byteToCameraType(b: Byte): CameraType = when (b) {
        0.toByte() -> SHUTTER_CABLE
        1.toByte() -> MCSC_MULTI
        2.toByte() -> MCSC_MULTI_C
        3.toByte() -> MCSC_REMOTE
        4.toByte() -> M3C_USB
        5.toByte() -> M3C_LANC
        else -> UNKNOWN
    }

    /**
     * Any type outside the six, UNKNOWN included, encodes as -1, so this never returns null.
     */
    override fun cameraTypeToByte(type: CameraType): Byte? = when (type) {
        SHUTTER_CABLE -> 0.toByte()
        MCSC_MULTI -> 1.toByte()
        MCSC_MULTI_C -> 2.toByte()
        MCSC_REMOTE -> 3.toByte()
        M3C_USB -> 4.toByte()
        M3C_LANC -> 5.toByte()
        else -> (-1).toByte()
    }
    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.cameraType))
    }
}
