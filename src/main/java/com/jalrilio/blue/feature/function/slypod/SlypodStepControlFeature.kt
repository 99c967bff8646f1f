/*
 * Declares step control: setData takes a StepBasicData and returns a Boolean, and prepare, start
 * and stop are suspend calls.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.feature.Feature

interface SlypodStepControlFeature : Feature {

    suspend fun setData(data: StepBasicData): Boolean

    suspend fun prepare(time: Int)

    suspend fun start()

    suspend fun stop()

}
