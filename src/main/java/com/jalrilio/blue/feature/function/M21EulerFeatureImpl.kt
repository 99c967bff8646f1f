/*
 * Reuses the MC4 Euler feature unchanged with this device and command set.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class M21EulerFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC4EulerFeatureImpl(device, cmd)
