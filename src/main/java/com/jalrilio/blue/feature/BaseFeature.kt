/*
 * Open base class for features: holds the device and gives empty attach, detach and incoming-frame
 * hooks that subclasses override.
 */
package com.jalrilio.blue.feature

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device

open class BaseFeature(override val device: Device) : Feature {
    open fun onAttached() {}

    open fun onDeAttached() {}

    open suspend fun onFrameAvailable(frame: Frame) {}
}
