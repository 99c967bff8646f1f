/*
 * Adds no behaviour to MC1FollowSmoothnessFeatureImpl for the V2019 device variant.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class MC1V2019FollowSmoothnessFeatureImpl(device: Device, cmd: Cmd) :
    MC1FollowSmoothnessFeatureImpl(device, cmd) {

}
