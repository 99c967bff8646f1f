/*
 * Adds no behaviour to MC1FollowDeadAngleFeatureImpl for the V2019 device variant.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class MC1V2019FollowDeadAngleFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC1FollowDeadAngleFeatureImpl(device, cmd)
