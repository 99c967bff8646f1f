/*
 * Declares an MU1 type that takes all its gradient step control from
 * MU0GradientStepControlFeatureImpl unchanged.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MU1GradientStepControlFeatureImpl(device: Device, cmd: Cmd) : MU0GradientStepControlFeatureImpl(device, cmd) {

}
