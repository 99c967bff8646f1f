/*
 * Sends camera actions as one-byte payloads on the global command and maps no camera types:
 * decoding always yields UNKNOWN and encoding yields null.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MU0CameraFeatureImpl(
    device: Device,
    cmd: Cmd
) : CameraFeatureImpl(device, cmd) {

    override suspend fun takePhotos() {
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.takePhoto))
    }

    override fun byteToCameraType(b: Byte): CameraType {
        return CameraType.UNKNOWN
    }

    /**
     * isStart is not used, so the same toggle byte is sent either way.
     */
    override suspend fun switchRecord(isStart: Boolean?) {
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.recordSwitch))
    }

    override fun cameraTypeToByte(type: CameraType): Byte? {
        return null
    }
}
