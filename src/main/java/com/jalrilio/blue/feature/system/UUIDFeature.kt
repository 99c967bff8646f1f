/*
 * Setting that exposes a uuid string as a read-only StateFlow.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface UUIDFeature: SettingFeature {
    val uuid: StateFlow<String>
}
