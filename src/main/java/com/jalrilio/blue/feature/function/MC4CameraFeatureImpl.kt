/*
 * Handles this model's camera control: choosing the camera type, reading it back, taking photos
 * and toggling recording. Camera types travel as the one-byte codes 1 to 5. setCameraType and
 * query go out on the cameraControl command, and the replies come back on the same command to
 * onFrameAvailable, which updates cameraType. Photo and record actions use the separate
 * cameraAction command through notify.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MC4CameraFeatureImpl(device: Device, cmd: Cmd) :
    CameraFeatureImpl(device, cmd) {
    override val cameraTypeOptions =
        listOf(
            CameraType.SHUTTER_CABLE,
            CameraType.MCSC_MULTI,
            CameraType.MCSC_MULTI_C,
            CameraType.MCSC_REMOTE,
            CameraType.M3C_USB
        )

    /**
     * For example, byte 5 gives M3C_USB. A 0 or any value above 5 gives UNKNOWN.
     */
    override fun byteToCameraType(value: Byte): CameraType {
        return when (value.toInt()) {
            1 -> CameraType.SHUTTER_CABLE
            2 -> CameraType.MCSC_MULTI
            3 -> CameraType.MCSC_MULTI_C
            4 -> CameraType.MCSC_REMOTE
            5 -> CameraType.M3C_USB
            else -> CameraType.UNKNOWN
        }
    }

    /**
     * Types outside the five options, such as UNKNOWN, encode as -1, so the result is never null.
     */
    override fun cameraTypeToByte(type: CameraType): Byte? {
        return when (type) {
            CameraType.SHUTTER_CABLE -> 1
            CameraType.MCSC_MULTI -> 2
            CameraType.MCSC_MULTI_C -> 3
            CameraType.MCSC_REMOTE -> 4
            CameraType.M3C_USB -> 5
            else -> -1
        }.toByte()
    }

    override suspend fun takePhotos() {
        // Sends the takePhoto byte as the single payload byte.
        cmd.cameraAction.also { notify(it, byteArrayOf(cmd.cameraControlCmd.takePhoto)) }
    }

    override suspend fun switchRecord(isStart: Boolean?) {
        // Sends the single recordSwitch byte on cameraAction.
        cmd.cameraAction.also { notify(it, byteArrayOf(cmd.cameraControlCmd.recordSwitch)) }
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.cameraControl) return
        // Only cameraControl frames are decoded. Their first byte becomes the emitted cameraType,
        // and null content emits nothing.
        frame.content?.first()?.also { cameraType.emit(byteToCameraType(it)) }
    }

    override suspend fun setCameraType(type: CameraType) {
        // The !! cannot throw here, because cameraTypeToByte always returns a byte.
        cmd.cameraControl.also { set(it, byteArrayOf(cameraTypeToByte(type)!!)) }
    }

    override suspend fun query() {
        // The answer is not returned here; it arrives later as a cameraControl frame in
        // onFrameAvailable.
        cmd.cameraControl.also { query(it) }
    }
}
