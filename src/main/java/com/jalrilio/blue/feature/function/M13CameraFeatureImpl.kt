/*
 * Supports four camera types, mapped to and from the wire bytes 0x00 to 0x03. Query, record and
 * photo requests are sent as one-byte sub-commands.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class M13CameraFeatureImpl(device: Device,cmd: Cmd) : CameraFeatureImpl(device, cmd) {
    override val cameraTypeOptions = listOf(CameraType.SHUTTER_CABLE, CameraType.MCSC_MULTI, CameraType.MCSC_MULTI_C, CameraType.MCSC_REMOTE)

    /**
     * Any byte outside 0x00 to 0x03 becomes UNKNOWN. For example, 0x05 gives UNKNOWN.
     */
    override fun byteToCameraType(b: Byte): CameraType {
        return when(b.toInt()) {
            0x00 -> CameraType.SHUTTER_CABLE
            0x01 -> CameraType.MCSC_MULTI
            0x02 -> CameraType.MCSC_MULTI_C
            0x03 -> CameraType.MCSC_REMOTE
            else -> CameraType.UNKNOWN
        }
    }

    /**
     * Every type not listed here yields -1 rather than null.
     */
    override fun cameraTypeToByte(type: CameraType): Byte? {
        return when(type) {
            CameraType.SHUTTER_CABLE -> 0x00
            CameraType.MCSC_MULTI -> 0x01
            CameraType.MCSC_MULTI_C -> 0x02
            CameraType.MCSC_REMOTE -> 0x03
            else -> -1
        }
    }
    /**
     * The query carries the cameraType selector as its only byte.
     */
    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.cameraType))
    }

    /**
     * isStart is not read, so start and stop both send the same recordSwitch byte.
     */
    override suspend fun switchRecord(isStart: Boolean?) {
        device.send(cmd.cameraControl, byteArrayOf(cmd.cameraControlCmd.recordSwitch))
    }

    override suspend fun takePhotos() {
        device.send(cmd.cameraControl, byteArrayOf(cmd.cameraControlCmd.takePhoto))
    }
}
