/*
 * Reuses MC1ManualPositionModeFeatureImpl unchanged for M13 devices and adds no members.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class M13ManualPositionModeFeatureImpl(
    device: Device,
    cmd: Cmd,
) : MC1ManualPositionModeFeatureImpl(
    device,
    cmd
)
