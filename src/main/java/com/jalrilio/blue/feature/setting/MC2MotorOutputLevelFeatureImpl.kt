/*
 * Inherits all motor output level behaviour from MC1V2019MotorOutputLevelFeatureImpl unchanged,
 * overriding nothing.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2MotorOutputLevelFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC1V2019MotorOutputLevelFeatureImpl(device, cmd)
