/*
 * Mirrors the device's integer setting. Frames with command cmd.ahrsCpk have their first content
 * byte emitted into the state flow. The setter is left to subclasses.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class AHRSCpkFeatureImpl(
    device: Device, cmd: Cmd
) :
    ControlFeature(device, cmd), AHRSCpkFeature {

    override val ahrsOptions: IntRange = 0..100
    /**
     * Created on first access; holds 0 until a matching frame arrives.
     */
    override val ahrsCpk: MutableStateFlow<Int> by lazy {
        MutableStateFlow(0)
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.ahrsCpk) {
            return
        }
        frame
            .content
            ?.first()
            ?.toInt()
            ?.let {
                // The bounds come from ahrsOptions, 0 and 100. StateFlow drops an emission equal
                // to the current value, so repeated identical frames do not wake collectors.
                ahrsCpk.emit(it.clamp(ahrsOptions.first, ahrsOptions.last))
            }
    }

}
