/*
 * Adapts the shared camera feature to a device that sends each camera type as a single byte code
 * from 0 to 8. byteToCameraType and cameraTypeToByte are inverse tables over the nine types in
 * cameraTypeOptions, and anything outside that table maps to UNKNOWN or -1. Each incoming frame
 * goes to the parent handler first. After that, only global frames whose first content byte
 * signals camera connect or disconnect update hasCamera and the exposure readouts. Each control
 * call sends one command through device, and each exposure step is followed by a query of only the
 * value it changed.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

open class MC1CameraFeatureImpl(
    device: Device,
    cmd: Cmd,
) : CameraFeatureImpl(device, cmd) {
    override val cameraTypeOptions: List<CameraType> =
        listOf(
            CameraType.SHUTTER_CABLE,
            CameraType.CANON_USB,
            CameraType.SONY_MULTI,
            CameraType.SONY_USB,
            CameraType.PANASONIC,
            CameraType.PANASONIC_USB,
            CameraType.NIKON_USB,
            CameraType.FUJI_USB,
            CameraType.BMD_LANC,
        )

    /**
     * Code 4 gives PANASONIC and 5 gives PANASONIC_USB, and any byte outside 0 to 8, negative ones
     * included, yields UNKNOWN.
     */
    override fun byteToCameraType(b: Byte): CameraType {
        return when (b) {
            0.toByte() -> CameraType.SHUTTER_CABLE
            1.toByte() -> CameraType.CANON_USB
            2.toByte() -> CameraType.SONY_MULTI
            3.toByte() -> CameraType.SONY_USB
            4.toByte() -> CameraType.PANASONIC
            5.toByte() -> CameraType.PANASONIC_USB
            6.toByte() -> CameraType.NIKON_USB
            7.toByte() -> CameraType.FUJI_USB
            8.toByte() -> CameraType.BMD_LANC
            else -> CameraType.UNKNOWN
        }
    }

    /**
     * This must stay the reverse of byteToCameraType so that a type written with this code reads
     * back unchanged; types with no code, such as UNKNOWN, give -1.
     */
    override fun cameraTypeToByte(type: CameraType): Byte? {
        return when (type) {
            CameraType.SHUTTER_CABLE -> 0
            CameraType.CANON_USB -> 1
            CameraType.SONY_MULTI -> 2
            CameraType.SONY_USB -> 3
            CameraType.PANASONIC -> 4
            CameraType.PANASONIC_USB -> 5
            CameraType.NIKON_USB -> 6
            CameraType.FUJI_USB -> 7
            CameraType.BMD_LANC -> 8
            else -> -1
        }
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        // The parent handler sees every frame, including non-global ones, before the filter below.
        super.onFrameAvailable(frame)
        if (cmd.global != frame.cmd) {
            return
        }
        val content = frame.content ?: return
        val first = content.first()
        if (first == cmd.globalCmd.cameraDisconnected) {
            // On disconnect all four readouts are set to N/A, so values from the last camera are
            // no longer shown.
            hasCamera.emit(false)
            ev.emit("N/A")
            tv.emit("N/A")
            av.emit("N/A")
            iso.emit("N/A")
        } else if (first == cmd.globalCmd.cameraConnected) {
            hasCamera.emit(true)
        }
    }

    override suspend fun takePhotos() {
        device.send(cmd.cameraControl, byteArrayOf(cmd.cameraControlCmd.takePhoto))
    }

    override suspend fun switchRecord(isStart: Boolean?) {
        device.send(cmd.cameraControl, byteArrayOf(cmd.cameraControlCmd.recordSwitch))
    }

    override suspend fun query() {
        // A single query frame asks for cameraType, cameraISO, cameraAV, cameraEV and cameraTV
        // together.
        device.send(
            cmd.queryCmd,
            byteArrayOf(cmd.cameraType, cmd.cameraISO, cmd.cameraAV, cmd.cameraEV, cmd.cameraTV),
        )
    }

    // 1 steps the value up, 2 steps it down; the new value is queried back after a short pause.
    override suspend fun setAv(isIncrease: Boolean) {
        device.send(
            cmd.cameraAVIncrease,
            byteArrayOf(if (isIncrease) 1 else 2),
        )
        // The 50 ms pause separates the step command from the read-back query of cameraAV.
        delay(50)
        device.send(cmd.queryCmd, byteArrayOf(cmd.cameraAV))
    }

    /**
     * This uses the same step codes, pause and single-value read-back as setAv, here for cameraEV.
     */
    override suspend fun setEv(isIncrease: Boolean) {
        device.send(cmd.cameraEVIncrease, byteArrayOf(if (isIncrease) 1 else 2))
        delay(50)
        device.send(cmd.queryCmd, byteArrayOf(cmd.cameraEV))
    }

    override suspend fun setISO(isIncrease: Boolean) {
        device.send(cmd.cameraISOIncrease, byteArrayOf(if (isIncrease) 1 else 2))
        delay(50)
        device.send(cmd.queryCmd, byteArrayOf(cmd.cameraISO))
    }

    override suspend fun setTv(isIncrease: Boolean) {
        device.send(cmd.cameraTVIncrease, byteArrayOf(if (isIncrease) 1 else 2))
        delay(50)
        device.send(cmd.queryCmd, byteArrayOf(cmd.cameraTV))
    }

}
