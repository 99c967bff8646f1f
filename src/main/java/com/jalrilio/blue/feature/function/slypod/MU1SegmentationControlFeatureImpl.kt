/*
 * Reuses the MU0 segmentation control unchanged for MU1, handing device and cmd straight to
 * MU0SegmentationControlFeatureImpl.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

internal class MU1SegmentationControlFeatureImpl(
    device: Device,
    cmd: Cmd
) : MU0SegmentationControlFeatureImpl(device, cmd) {

}
