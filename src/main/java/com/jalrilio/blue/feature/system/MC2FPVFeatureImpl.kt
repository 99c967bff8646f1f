/*
 * Reuses the MC1V2019 FPV handling unchanged, overriding nothing.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2FPVFeatureImpl(
    device: Device,cmd: Cmd
): MC1V2019FPVFeatureImpl(device,cmd)
