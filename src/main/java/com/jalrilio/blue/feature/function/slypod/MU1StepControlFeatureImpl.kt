/*
 * Reuses the MU0 step control unchanged for MU1, handing device and cmd straight to
 * MU0StepControlFeatureImpl.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class MU1StepControlFeatureImpl(
    device: Device,
    cmd: Cmd
) : MU0StepControlFeatureImpl(device, cmd) {

}
