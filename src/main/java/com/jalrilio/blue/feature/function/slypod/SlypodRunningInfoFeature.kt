/*
 * Publishes the latest RunningInfo through a read-only nullable StateFlow.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.feature.Feature

import kotlinx.coroutines.flow.StateFlow

interface SlypodRunningInfoFeature: Feature {

    val runningInfo: StateFlow<RunningInfo?>
}
