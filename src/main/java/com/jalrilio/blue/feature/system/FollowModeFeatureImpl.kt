/*
 * Base follow-mode control that keeps the current mode in a flow starting at UNKNOWN and offers no
 * options by default. Setting a mode sends its bytes under the follow-mode command. Querying sends
 * the generic query command with the follow-mode command byte as payload. The two conversion hooks
 * return UNKNOWN and 0 unless a subclass overrides them.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class FollowModeFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd),
    FollowModeFeature {
    override val followMode: MutableStateFlow<FollowMode> by lazy { MutableStateFlow(FollowMode.UNKNOWN) }
    override val followModeOptions: List<FollowMode> = emptyList()

    override suspend fun followMode(mode: FollowMode) {
        device.send(cmd.followMode, mode.bytes)
    }

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.followMode))
    }

    open fun Byte.toFollowMode(): FollowMode {
        return FollowMode.UNKNOWN
    }

    open fun FollowMode.byte(): Byte {
        return 0
    }
}
