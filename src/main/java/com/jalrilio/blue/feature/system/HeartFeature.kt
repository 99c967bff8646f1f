/*
 * Contract for a periodic heartbeat that can be started, stopped and re-timed.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.feature.Feature

interface HeartFeature :Feature{
    /**
     * 主动心跳
     */
    fun start()
    fun stop()

    fun setDelayTime(time: Long )
}
