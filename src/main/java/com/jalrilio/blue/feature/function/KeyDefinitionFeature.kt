/*
 * Exposes key events as a SharedFlow stream.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.feature.Feature
import kotlinx.coroutines.flow.SharedFlow

interface KeyDefinitionFeature : Feature {

    val keyDefinition: SharedFlow<KeyDefinition>
}
