package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * MC1的系统状态
 */
class MC1SystemStateFeatureImpl(
    device: Device,
    cmd: Cmd
) : M13SystemStateFeatureImpl(device, cmd)
