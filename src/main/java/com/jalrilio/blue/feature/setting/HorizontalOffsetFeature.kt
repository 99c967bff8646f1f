/*
 * Declares the horizontal offset setting: the current value as a flow, the allowed values as a
 * list, and a suspend setter.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.feature.SettingFeature
import kotlinx.coroutines.flow.StateFlow

interface HorizontalOffsetFeature : SettingFeature {

    val horizontalOffset: StateFlow<Int>

    val horizontalOffsetRange:  List<Int>

    suspend fun horizontalOffset(offset: Int)
}
