/*
 * Reuses the MC1V2019 battery handling unchanged; left open so other device classes can extend it.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MC2DeviceBatteryFeatureImpl(device: Device, cmd: Cmd): MC1V2019DeviceBatteryFeatureImpl(device,cmd)
