/*
 * Shares the M13 system-state behaviour unchanged, like the MC1V2019 variant.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2SystemStateFeatureImpl(device:Device,cmd: Cmd): M13SystemStateFeatureImpl(device,cmd)
