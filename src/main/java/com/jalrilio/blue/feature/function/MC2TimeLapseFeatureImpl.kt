/*
 * Time-lapse feature with no changes, taking all behavior from M13TimeLapseFeatureImpl.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2TimeLapseFeatureImpl(
    device: Device,
    cmd: Cmd
) : M13TimeLapseFeatureImpl(device, cmd)
