/*
 * Writes the control smoothness axis value after bounding it, then requests all parameters through
 * the global command. The same global request serves as query().
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

/***
 * 控制平滑度
 */
class M10ControlSmoothnessFeatureImpl(device: Device, cmd: Cmd) : ControlSmoothnessFeatureImpl(
  device,
  cmd
) {
  override suspend fun query() {
    device.send(cmd.global, byteArrayOf(cmd.globalCmd.requestParam))
  }

  /**
   * Only the first and last of controlSmoothnessOptions act as bounds. The constrained AxisByte's
   * bytes form the payload, and the parameter request goes out 16 ms later.
   */
  override suspend fun controlSmoothness(value: AxisByte) {
    device.send(
      cmd.controlSmoothness, value.constraint(
        controlSmoothnessOptions.first, controlSmoothnessOptions.last
      ).bytes
    )
    delay(16L)
    query()
  }
}
