/*
 * Maps camera settings for this model to and from the device: query sends requestParams, and the
 * reply frame updates hasCamera, cameraType and profile from fixed byte offsets. setCameraType and
 * setProfile encode their values as single-byte commands. The camera type codes are kept in step
 * between byteToCameraType and cameraTypeToByte, and the profile is shifted between one-based and
 * zero-based.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd

open class MC0CameraFeatureImpl(device: Device, cmd: Cmd) : CameraFeatureImpl(device, cmd) {
    /**
     * Listed in the same order as the byte codes 0 to 7.
     */
    override val cameraTypeOptions: List<CameraType> = listOf(
        CameraType.EOS_DSLR,
        CameraType.EOS_CINEMA,
        CameraType.ALPHA,
        CameraType.GH,
        CameraType.BMD,
        CameraType.CMR_NIKON,
        CameraType.CMR_OTHER,
        CameraType.GH4
    )
    override val profileOptions: IntRange
        get() = 1..4

    override fun byteToCameraType(b: Byte): CameraType {
        return when (b) {
            0.toByte() -> CameraType.EOS_DSLR
            1.toByte() -> CameraType.EOS_CINEMA
            2.toByte() -> CameraType.ALPHA
            3.toByte() -> CameraType.GH
            4.toByte() -> CameraType.BMD
            5.toByte() -> CameraType.CMR_NIKON
            6.toByte() -> CameraType.CMR_OTHER
            7.toByte() -> CameraType.GH4
            else -> CameraType.UNKNOWN
        }
    }

    /**
     * Types outside the eight listed give -1, which is sent as byte 0xFF; the result is never
     * null.
     */
    override fun cameraTypeToByte(type: CameraType): Byte? {
        return when (type) {
            CameraType.EOS_DSLR -> 0
            CameraType.EOS_CINEMA -> 1
            CameraType.ALPHA -> 2
            CameraType.GH -> 3
            CameraType.BMD -> 4
            CameraType.CMR_NIKON -> 5
            CameraType.CMR_OTHER -> 6
            CameraType.GH4 -> 7
            else -> -1
        }.toByte()
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.requestParams) {
            return
        }
        val content = frame.content ?: return
        // Bytes 6, 7 and 8 carry camera presence, camera type and profile
        if (content.size < 9) {
            return
        }
        hasCamera.emit(content[6] > 0)
        cameraType.emit(byteToCameraType(content[7]))
        // The device profile is zero-based: byte 0 reports profile 1.
        profile.emit(content[8] + 1)
    }

    /**
     * The one-based profile is clamped to profileOptions and sent zero-based, so profile 3 goes
     * out as byte 2.
     */
    override suspend fun setProfile(value: Int) {
        device.send(
            cmd.setParam,
            byteArrayOf(
                (clamp(value, profileOptions.first, profileOptions.last) - 1).toByte()
            )
        )
    }

    override suspend fun setCameraType(type: CameraType) {
        device.send(cmd.cameraType, byteArrayOf(cameraTypeToByte(type)!!))
    }

    override suspend fun query() {
        device.send(cmd.requestParams)
    }
}
