/*
 * Adapts MC4CameraFeatureImpl camera control to the M21, addressing every request to the gimbal
 * camera module. Photo and record requests are notifications on cmd.cameraAction carrying one
 * control byte. Incoming frames go to the parent handler first, then cmd.cameraUSB replies update
 * cameraUSBState.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class M21CameraFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC4CameraFeatureImpl(device, cmd) {

    override suspend fun query() {
        query(cmd.cameraUSB, null, GcpFrame.Module.GIMBAL_CAMERA)
    }

    override suspend fun takePhotos() {
        notify(cmd.cameraAction, byteArrayOf(cmd.cameraControlCmd.takePhoto), GcpFrame.Module.GIMBAL_CAMERA)
    }

    override suspend fun switchRecord(isStart: Boolean?) {
        // The same recordSwitch byte is sent whatever isStart holds.
        notify(cmd.cameraAction, byteArrayOf(cmd.cameraControlCmd.recordSwitch), GcpFrame.Module.GIMBAL_CAMERA)
    }

    override suspend fun setCameraType(type: CameraType) {
        set(cmd.cameraControl, byteArrayOf(cameraTypeToByte(type)!!), GcpFrame.Module.GIMBAL_CAMERA)
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        super.onFrameAvailable(frame)
        when (frame.cmd) {
            cmd.cameraUSB -> {
                val value = frame.content ?: return
                // A first byte of 0x01 gives true; any other value gives false.
                cameraUSBState.emit(value.first() == 0x01.toByte())
            }
        }
    }
}
