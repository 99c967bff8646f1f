/*
 * Takes all parameter save and load behaviour unchanged from M13ParameterOperationFeatureImpl, not
 * from MC1ParameterOperationFeatureImpl.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC1V2019ParameterOperationFeatureImpl(device: Device, cmd: Cmd) :
    M13ParameterOperationFeatureImpl(device, cmd)
