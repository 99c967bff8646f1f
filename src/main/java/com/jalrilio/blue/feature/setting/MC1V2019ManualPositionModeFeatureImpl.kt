/*
 * Reuses MC1ManualPositionModeFeatureImpl without overrides for the V2019 device variant.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class MC1V2019ManualPositionModeFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC1ManualPositionModeFeatureImpl(device, cmd)
