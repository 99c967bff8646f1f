package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * 自动校准
 */
class MC2AutomaticAdjustmentFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC1V2019AutomaticAdjustmentFeatureImpl(device, cmd)
