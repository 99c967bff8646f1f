/*
 * Applies the MU0 light color handling unchanged under the MU1 class name.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MU1LightColorFeatureFeatureImpl(
    device: Device,
    cmd: Cmd
) : MU0LightColorFeatureFeatureImpl(
    device,
    cmd
)
