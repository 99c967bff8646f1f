/*
 * Keeps a camera's state in lazily created state flows, updates them from device frames and sends
 * camera commands through device.send. Subclasses supply the mapping between camera types and
 * protocol bytes, used in both directions: byteToCameraType decodes incoming frames and
 * cameraTypeToByte encodes outgoing ones. ISO, EV, AV and TV readings stay "N/A" until a matching
 * frame arrives. Record and photo commands go out on cmd.global as one byte taken from
 * cmd.globalCmd.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class CameraFeatureImpl(
    device: Device, cmd: Cmd
) : ControlFeature(device, cmd), CameraFeature {


    override val hasCamera: MutableStateFlow<Boolean> by lazy { MutableStateFlow(false) }
    override val cameraType: MutableStateFlow<CameraType> by lazy {
        MutableStateFlow(CameraType.UNKNOWN)
    }
    override val cameraTypeOptions: List<CameraType> = emptyList()
    override val iso: MutableStateFlow<String> by lazy { MutableStateFlow("N/A") }
    override val ev: MutableStateFlow<String> by lazy { MutableStateFlow("N/A") }
    override val av: MutableStateFlow<String> by lazy { MutableStateFlow("N/A") }
    override val tv: MutableStateFlow<String> by lazy { MutableStateFlow("N/A") }
    override val profile: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }
    /**
     * A range holding only 0, so 0 is the single profile value offered.
     */
    override val profileOptions: IntRange
        get() = IntRange(0, 0)
    override val cameraUSBState: MutableStateFlow<Boolean> by lazy { MutableStateFlow(false) }
    abstract fun byteToCameraType(value: Byte): CameraType
    /**
     * Returning null means the type has no byte code, so setCameraType sends nothing.
     */
    abstract fun cameraTypeToByte(type: CameraType): Byte?
    override suspend fun onFrameAvailable(frame: Frame) {
        // A frame whose cmd matches none of these branches is ignored, and the first matching
        // branch wins.
        when (frame.cmd) {
            cmd.cameraType -> {
                // Only the first content byte is decoded; an empty array makes first() throw, and
                // null content returns without emitting.
                val type = frame.content?.let {
                    byteToCameraType(it.first())
                }
                // A StateFlow does not notify collectors again when the emitted value equals the
                // current one.
                cameraType.emit(type ?: return)
            }

            cmd.cameraISO -> {
                // The payload is decoded as UTF-8 text, so the bytes 0x31 0x30 0x30 become "100".
                val text = frame.content?.let {
                    String(it, Charsets.UTF_8)
                }

                iso.emit(text ?: return)
            }
            cmd.cameraEV -> {
                val text = frame.content?.let {
                    String(it, Charsets.UTF_8)
                }
                ev.emit(text ?: return)
            }
            cmd.cameraAV -> {
                val text = frame.content?.let {
                    String(it, Charsets.UTF_8)
                }
                av.emit(text ?: return)
            }
            cmd.cameraTV -> {
                val text = frame.content?.let {
                    String(it, Charsets.UTF_8)
                }
                tv.emit(text ?: return)
            }
        }
    }

    override suspend fun query() {

    }

    override suspend fun setCameraType(type: CameraType) {

        cameraTypeToByte(type)?.let {
            // The camera type goes out as a one-byte payload on the cmd.cameraType channel.
            device.send(cmd.cameraType, byteArrayOf(it))

        }
    }

    override suspend fun setProfile(value: Int) {

    }

    override suspend fun setISO(isIncrease: Boolean) {

    }

    override suspend fun setEv(isIncrease: Boolean) {

    }

    override suspend fun setTv(isIncrease: Boolean) {

    }

    override suspend fun setAv(isIncrease: Boolean) {

    }

    /**
     * Null sends recordSwitch, true sends startRecord and false sends stopRecord.
     */
    override suspend fun switchRecord(isStart: Boolean?) {
        if (isStart == null)
            device.send(cmd.global, byteArrayOf(cmd.globalCmd.recordSwitch))
        else
            device.send(
                cmd.global, byteArrayOf(
                    if (isStart) cmd.globalCmd.startRecord else cmd.globalCmd.stopRecord
                )
            )
    }

    override suspend fun takePhotos() {
        device.send(
            cmd.global, byteArrayOf(
                cmd.globalCmd.takePhoto
            )
        )
    }


}
