/*
 * Reuses MU0HeartFeatureImpl unchanged and adds no members.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MU1HeartFeatureImpl(
    device: Device,
    cmd: Cmd
) : MU0HeartFeatureImpl(device, cmd)
