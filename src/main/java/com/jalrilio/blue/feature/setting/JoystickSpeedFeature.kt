/*
 * Declares a setting that exposes the current joystick speed mode as observable state, plus a
 * suspending setter.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

/**
 * Joystick Speed
 */
interface JoystickSpeedFeature : SettingFeature {

  val joystickSpeed: StateFlow<JoystickSpeedMode>

  suspend fun joystickSpeed(mode: JoystickSpeedMode)
}
