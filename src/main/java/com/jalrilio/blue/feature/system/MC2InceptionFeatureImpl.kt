/*
 * Reuses the MC1V2019 inception handling unchanged, overriding nothing.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2InceptionFeatureImpl(device: Device,cmd: Cmd) : MC1V2019InceptionFeatureImpl(device,cmd)
