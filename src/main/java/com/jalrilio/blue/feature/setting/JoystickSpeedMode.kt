/*
 * Maps joystick speed modes to and from their single-byte values.
 */
package com.jalrilio.blue.feature.setting

enum class JoystickSpeedMode {
  SLOW,
  MIDDLE,
  FAST;

  val byte: Byte
    get() = when (this) {
      SLOW -> 0x01
      MIDDLE -> 0x02
      FAST -> 0x03
    }.toByte()

  companion object {
    // Any value other than 0x02 or 0x03 decodes as SLOW, so 0x00 also gives SLOW.
    fun from(data: Int): JoystickSpeedMode = when (data) {
      0x02 -> MIDDLE
      0x03 -> FAST
      else -> SLOW
    }
  }
}
