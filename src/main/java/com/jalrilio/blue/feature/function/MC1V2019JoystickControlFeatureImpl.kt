/*
 * Reuses MC1JoystickControlFeatureImpl unchanged, adding no members, so joystick behaviour matches
 * it exactly.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MC1V2019JoystickControlFeatureImpl(device: Device, cmd: Cmd) :
    MC1JoystickControlFeatureImpl(device, cmd) {
}
