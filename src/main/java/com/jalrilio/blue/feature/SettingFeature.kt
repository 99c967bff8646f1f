package com.jalrilio.blue.feature

/**
 * A feature that can request its settings through a suspending query.
 */
interface SettingFeature: Feature {
    suspend fun query()
}
