/*
 * Reuses the MC1V2019 quick-follow handling unchanged for this device.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2QuickFollowFeatureImpl(device: Device, cmd: Cmd) : MC1V2019QuickFollowFeatureImpl(device, cmd)
