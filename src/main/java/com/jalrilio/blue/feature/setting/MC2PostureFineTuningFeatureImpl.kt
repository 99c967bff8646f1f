/*
 * Inherits all posture fine-tuning behaviour from MC1V2019PostureFineTuningFeatureImpl unchanged,
 * overriding nothing.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2PostureFineTuningFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC1V2019PostureFineTuningFeatureImpl(device, cmd)
