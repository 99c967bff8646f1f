/*
 * Contract for a feature: it exposes the device it acts on.
 */
package com.jalrilio.blue.feature

import com.jalrilio.blue.device.Device

interface Feature {
    val device: Device
}
