/*
 * Declares segmented-speed control: setData takes a SegmentationData and returns a Boolean, and
 * prepare, start and stop are suspend calls.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.feature.Feature

interface SlypodSegmentationControlFeature : Feature {

    suspend fun setData(data: SegmentationData): Boolean

    suspend fun prepare(time: Int)

    suspend fun start()

    suspend fun stop()
}
