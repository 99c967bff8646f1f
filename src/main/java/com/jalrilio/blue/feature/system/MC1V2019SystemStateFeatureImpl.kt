/*
 * Takes on the M13 system-state behaviour unchanged, overriding nothing.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC1V2019SystemStateFeatureImpl(device:Device,cmd: Cmd): M13SystemStateFeatureImpl(device,cmd)
