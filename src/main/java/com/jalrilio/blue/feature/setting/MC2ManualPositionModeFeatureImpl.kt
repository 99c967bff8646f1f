/*
 * Inherits all manual position mode behaviour from MC1ManualPositionModeFeatureImpl unchanged,
 * overriding nothing.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2ManualPositionModeFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC1ManualPositionModeFeatureImpl(device, cmd)
