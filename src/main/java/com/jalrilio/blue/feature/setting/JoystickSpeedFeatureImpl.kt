/*
 * Base for joystick speed settings on control devices; it keeps the current mode in a state flow.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * JoystickSpeed
 */
abstract class JoystickSpeedFeatureImpl(
  device: Device,
  cmd: Cmd,
) : ControlFeature(device, cmd), JoystickSpeedFeature {

  /**
   * The flow is created lazily on first access and starts at SLOW until a new value is assigned.
   */
  override val joystickSpeed by lazy { MutableStateFlow(JoystickSpeedMode.SLOW) }

  override suspend fun joystickSpeed(mode: JoystickSpeedMode) {
  }

}
