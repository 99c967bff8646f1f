/*
 * Feature exposing the device's current error state as an observable state flow.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.feature.Feature

import kotlinx.coroutines.flow.StateFlow

interface ErrorFeature: Feature {
    val errorState: StateFlow<ErrorState>
}
