/*
 * Open joystick control with no changes, taking all behavior from MC1JoystickControlFeatureImpl.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MC2JoystickControlFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC1JoystickControlFeatureImpl(device, cmd)
