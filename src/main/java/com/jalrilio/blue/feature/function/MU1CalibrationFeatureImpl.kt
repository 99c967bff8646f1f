/*
 * Reuses the MU0 one-key telescopic calibration handling unchanged.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MU1CalibrationFeatureImpl(
    device: Device,
    cmd: Cmd
) : MU0CalibrationFeatureImpl(device, cmd)
