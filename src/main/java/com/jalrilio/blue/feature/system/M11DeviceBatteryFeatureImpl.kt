/*
 * Battery feature variant whose only change is to set the battery range to 330..420.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class M11DeviceBatteryFeatureImpl(device: Device, cmd: Cmd) : DeviceBatteryFeatureImpl(device, cmd) {
    override val batteryRange = 330..420
}
