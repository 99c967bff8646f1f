/*
 * Inherits all inception speed behaviour from MC1InceptionSpeedImpl unchanged, overriding nothing.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2InceptionSpeedImpl(
    device: Device,
    cmd: Cmd
) : MC1InceptionSpeedImpl(device, cmd)
