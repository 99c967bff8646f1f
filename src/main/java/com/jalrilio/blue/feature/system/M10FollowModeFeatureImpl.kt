/*
 * Follow-mode control for M10 devices with eight selectable modes. The flow is updated only from
 * incoming follow-mode frames. Setting a mode is followed by a parameter request.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toAxisBoolean
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

open class M10FollowModeFeatureImpl(device: Device,cmd: Cmd) :
    FollowModeFeatureImpl(device,cmd) {
    override val followModeOptions: List<FollowMode> = listOf(
            FollowMode.ALL_FOLLOW, FollowMode.ALL_LOCK,
            FollowMode.TILT, FollowMode.ROLL, FollowMode.PAN,
            FollowMode.PAN_AND_TILT, FollowMode.PAN_AND_ROLL, FollowMode.TILT_AND_ROLL
        )

    /**
     * Frames with other commands are ignored. Content that is missing, or that toAxisBoolean
     * cannot decode, leaves the current mode unchanged.
     */
    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd!=cmd.followMode){
            return
        }
        frame.content?.let { bytes ->
            bytes.toAxisBoolean()?.let {
                followMode.emit(FollowMode.from(it))
            }
        }
    }

    /**
     * followMode is not set locally here. After a 16 ms pause the parameters are requested again,
     * and the flow changes only when a matching frame arrives.
     */
    override suspend fun followMode(mode: FollowMode) {
        device.send(cmd.followMode, mode.bytes)
        delay(16)
        query()
    }

    override suspend fun query() {
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.requestParam))
    }
}
