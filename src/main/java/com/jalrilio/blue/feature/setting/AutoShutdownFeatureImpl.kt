/*
 * Supplies the duration setting with lazily created state starting at 0 and an empty option list;
 * it adds no frame handling of its own.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

abstract class AutoShutdownFeatureImpl(
    device: Device, cmd: Cmd
) :
    ControlFeature(device, cmd), AutoShutdownFeature {

    override val autoShutdown: MutableStateFlow<Int> by lazy {
        MutableStateFlow(0)
    }

    override val autoShutdownOptions: List<Int> = emptyList()
    override suspend fun autoShutdown(time: Int) {
    }

}
