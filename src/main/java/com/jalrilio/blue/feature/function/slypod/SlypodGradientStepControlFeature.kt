/*
 * Declares gradient step control: setBasicData and setGroupData each return a Boolean, and prepare
 * (taking a time), start, stop and clear are suspend calls.
 */
package com.jalrilio.blue.feature.function.slypod

import com.jalrilio.blue.feature.Feature

interface SlypodGradientStepControlFeature : Feature {

    suspend fun setBasicData(data: GradientStepBasicData) : Boolean

    suspend fun setGroupData(data: List<GradientGroupData>) : Boolean

    suspend fun prepare(time: Int)

    suspend fun start()

    suspend fun stop()

    suspend fun clear()
}
