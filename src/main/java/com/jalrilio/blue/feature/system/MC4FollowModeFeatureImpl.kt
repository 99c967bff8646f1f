/*
 * Maps follow modes to the single wire bytes 0x01 to 0x04. followMode sends a mode's byte through
 * set, and query requests cmd.followMode. onFrameAvailable decodes the first content byte of a
 * followMode frame back into a FollowMode and emits it. The two extension functions are inverses
 * for the four listed modes.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MC4FollowModeFeatureImpl(device: Device, cmd: Cmd) : FollowModeFeatureImpl(device , cmd) {

    /**
     * These are the only modes offered, and each one has its own byte below.
     */
    override val followModeOptions: List<FollowMode> = listOf(
        FollowMode.PAN, FollowMode.PAN_AND_TILT, FollowMode.FPV, FollowMode.ALL_LOCK)

    public override suspend fun followMode(mode: FollowMode) {
        set(cmd.followMode, byteArrayOf(mode.byte()))
    }

    public override suspend fun query() {
        query(cmd.followMode)
    }

    public override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.followMode->{
                frame.content?.first()?.toFollowMode()?.let {
                    followMode.emit(it)
                }
            }
        }
    }

    /**
     * Any mode other than the four encodes as 0x00, which toFollowMode reads back as UNKNOWN.
     */
    override fun FollowMode.byte() : Byte{
        return when(this){
                FollowMode.PAN-> 0x01
                FollowMode.PAN_AND_TILT->0x02
                FollowMode.FPV-> 0x03
                FollowMode.ALL_LOCK-> 0x04
                else-> 0x00
        }.toByte()
    }

    /**
     * Unlisted bytes, including 0x00, decode to UNKNOWN, and onFrameAvailable still emits that
     * value.
     */
    override fun Byte.toFollowMode():FollowMode{
        return when(this){
            0x01.toByte()-> FollowMode.PAN
            0x02.toByte()->FollowMode.PAN_AND_TILT
            0x03.toByte()-> FollowMode.FPV
            0x04.toByte()-> FollowMode.ALL_LOCK
            else-> FollowMode.UNKNOWN
        }
    }
}
