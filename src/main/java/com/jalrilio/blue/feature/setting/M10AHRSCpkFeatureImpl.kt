/*
 * For this M10 variant, the AHRSCpk value is written as one byte, then all parameters are
 * requested back through the global command.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

/***
 * AHRSCpk
 */
class M10AHRSCpkFeatureImpl(device: Device, cmd: Cmd) : AHRSCpkFeatureImpl(device, cmd) {
  override suspend fun query() {
    device.send(cmd.global, byteArrayOf(cmd.globalCmd.requestParam))
  }

  /**
   * The value is clamped to 0..100 first, so 150 is sent as 100 and -5 as 0. The query follows 16
   * ms after the write.
   */
  override suspend fun ahrsCpk(value: Int) {
    device.send(cmd.ahrsCpk, byteArrayOf(
      clamp(value, 0, 100).toByte()
    ))
    delay(16L)
    query()
  }

}
