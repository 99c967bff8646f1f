/*
 * Inherits all follow smoothness behaviour from MC1FollowSmoothnessFeatureImpl unchanged,
 * overriding nothing.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2FollowSmoothnessFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC1FollowSmoothnessFeatureImpl(device, cmd)
