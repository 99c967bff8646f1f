/*
 * Inherits all motor filter behaviour from MC1MotorFilterFeatureImpl unchanged, overriding
 * nothing.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2MotorFilterFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC1MotorFilterFeatureImpl(device, cmd)
