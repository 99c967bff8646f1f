/*
 * Reuses the M11 key definition behaviour unchanged for this model.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class M13KeyDefinitionFeatureImpl(device: Device, cmd: Cmd) : M11KeyDefinitionFeatureImpl(device, cmd)
