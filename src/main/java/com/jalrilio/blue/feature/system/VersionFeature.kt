/*
 * Exposes the device version as a read-only state flow for observers.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.Version
import com.jalrilio.blue.feature.SettingFeature

import kotlinx.coroutines.flow.StateFlow

interface VersionFeature : SettingFeature {
    val version: StateFlow<Version>
}
