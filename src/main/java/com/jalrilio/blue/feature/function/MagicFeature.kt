/*
 * Declares magic mode and magic state as observable booleans with matching setters, plus per-axis
 * speed control that takes a filter value.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.feature.Feature
import kotlinx.coroutines.flow.StateFlow

interface MagicFeature : Feature {

    val magicMode: StateFlow<Boolean>

    val magicState: StateFlow<Boolean>

    suspend fun magicMode(isOpen: Boolean)

    suspend fun magicState(isOpen: Boolean)

    suspend fun speedControl(axisShort: AxisShort, filter: Int)
}
