/*
 * Inherits all time-lapse behaviour from M13TimeLapseFeatureImpl without overriding anything.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class MC12019TimeLapseFeatureImpl(device: Device, cmd: Cmd) :
    M13TimeLapseFeatureImpl(device, cmd) {

}
