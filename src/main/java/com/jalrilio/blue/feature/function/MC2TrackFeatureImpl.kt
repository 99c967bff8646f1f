/*
 * Tracking with no changes, reusing MC1V2019TrackFeatureImpl's commands, speed clamping and
 * position encoding.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2TrackFeatureImpl(
    device: Device,
    cmd: Cmd
) : MC1V2019TrackFeatureImpl(device, cmd)
