/*
 * Inherits somatosensory control unchanged from M13SomatosensoryControlImpl, adding no members of
 * its own.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd

class MC1V2019SomatosensoryControlImpl(device: Device, cmd: Cmd) :
    M13SomatosensoryControlImpl(device, cmd)
