/*
 * Reuses the MC1 follow-mode handling unchanged; left open for further device subclasses.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

open class MC2FollowModeFeatureImpl(device: Device, cmd: Cmd)  : MC1FollowModeFeatureImpl(device,cmd)
