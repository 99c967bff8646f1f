package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

/**
 * V2019 MC1的跟随模式
 */
open class MC1V2019FollowModeFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC1FollowModeFeatureImpl(device, cmd)
