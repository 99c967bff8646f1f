/*
 * Reuses MU0DeviceBatteryFeatureImpl unchanged and adds no members.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MU1DeviceBatteryFeatureImpl(
    device: Device,
    cmd: Cmd
) : MU0DeviceBatteryFeatureImpl(device, cmd)
