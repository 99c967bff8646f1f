/*
 * Parameter operation with no changes, taking all behavior from M13ParameterOperationFeatureImpl.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC2ParameterOperationFeatureImpl(
    device: Device,
    cmd: Cmd
) : M13ParameterOperationFeatureImpl(device, cmd)
