/*
 * Watches incoming error frames and publishes the decoded error state. It resets to NORMAL on
 * detach.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

import kotlinx.coroutines.flow.MutableStateFlow

open class ErrorFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd), ErrorFeature {
    override val errorState: MutableStateFlow<ErrorState> by lazy { MutableStateFlow(ErrorState.NORMAL) }

    override fun onDeAttached() {
        errorState.tryEmit(ErrorState.NORMAL)
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd != cmd.errorCmd) return
        // Only the first content byte is read, and how it is decoded depends on the device's
        // product.
        frame.content?.first()?.let {
            errorState.emit(ErrorState.byteToError(device.product, it))
        }
    }

}
