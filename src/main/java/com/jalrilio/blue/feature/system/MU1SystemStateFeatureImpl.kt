/*
 * Reuses MU0SystemStateFeatureImpl unchanged, including its three-value state mapping.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MU1SystemStateFeatureImpl(
    device: Device,
    cmd: Cmd
) : MU0SystemStateFeatureImpl(device, cmd)
