/*
 * Writes the inception smoothness value as a single byte under the inceptionSmooth command, then
 * requests all parameters back through the global command.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

/***
 * 惯性平滑
 */
class M10InceptionSmoothnessImpl(device: Device, cmd: Cmd) : InceptionSmoothnessImpl(device, cmd) {
  override suspend fun query() {
    device.send(cmd.global, byteArrayOf(cmd.globalCmd.requestParam))
  }

  /**
   * The value is clamped to inceptionSmoothnessRange before toByte(). Anything above last is sent
   * as last, and anything below first as first.
   */
  override suspend fun inceptionSmoothness(value: Int) {
    device.send(cmd.inceptionSmooth, byteArrayOf(
      clamp(value, inceptionSmoothnessRange.first, inceptionSmoothnessRange.last).toByte()
    ))
    delay(16L)
    query()
  }
}
