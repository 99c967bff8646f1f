/*
 * Writes the follow dead angle axis value under the deadAngle command, then asks for all
 * parameters back with the global request. query() sends that same request.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

/**
 * 死区
 */
class M10FollowDeadAngleFeatureImpl(device: Device, cmd: Cmd) : FollowDeadAngleFeatureImpl(
  device,
  cmd
) {
  override suspend fun query() {
    device.send(cmd.global, byteArrayOf(cmd.globalCmd.requestParam))
  }

  /**
   * The bounds are followDeadAngleRange.first and .last, applied before sending. A 16 ms pause
   * separates the write from the follow-up query.
   */
  override suspend fun followDeadAngle(value: AxisByte) {
    device.send(
      cmd.deadAngle, value.constraint(
        followDeadAngleRange.first, followDeadAngleRange.last
      ).bytes
    )
    delay(16L)
    query()
  }
}
