/*
 * Inherits all follow dead-angle behaviour from MC1FollowDeadAngleFeatureImpl unchanged,
 * overriding nothing.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2FollowDeadAngleFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC1FollowDeadAngleFeatureImpl(device, cmd)
