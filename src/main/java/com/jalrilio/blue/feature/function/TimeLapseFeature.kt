/*
 * Contract for a time-lapse feature. Observable StateFlows carry tripod mode, path count, error,
 * status, timing and Euler state. Suspend commands enter or exit the mode, edit path points by
 * index, preview, record and query the device. The commands return nothing, so outcomes, including
 * errors as TimeLapseError, are read from the flows.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.feature.Feature

import kotlinx.coroutines.flow.StateFlow

interface TimeLapseFeature : Feature {


    /**
     * 追踪拍照, 追拍
     */
    val tripodMode:StateFlow<Boolean>

    /**
     * 追踪拍照, 追拍
     */
    val tripodSensitivity:StateFlow<Int>

    val pathNum: StateFlow<Int>

    val error: StateFlow<TimeLapseError>

    val status: StateFlow<TimeLapseStatus>

    val totalTime: StateFlow<Int>

    val intervalTime: StateFlow<Int>

    val alreadyTime: StateFlow<Int>

    val fps: StateFlow<Int>

    val shutterTime: StateFlow<Int>

    val euler: StateFlow<AxisShort>

    /**
     * Nullable, so observers must handle a null value.
     */
    val timeLapseInfo: StateFlow<TimeLapseInfo?>

    val shutterTimeOptions: List<ShutterTimeOption>


    suspend fun enterTimeLapse()

    suspend fun exitTimeLapse()

    suspend fun startTrackVideo()

    suspend fun stopTrackVideo()

    suspend fun setTimeLapsePathNum(num: Int)

    suspend fun setTimeLapseTotalTime(time: Int)

    suspend fun setTimeLapseIntervalTime(time: Int)

    suspend fun setTimeLapseShutterTime(time: Int)

    suspend fun setTimeLapseFPS(fps: Int)

    /**
     * The index-based setters each address one path point; setTimeLapseData sends all settings and
     * points in one call.
     */
    suspend fun setTimeLapsePathEuler(index: Int, axis: AxisShort)

    suspend fun setTimeLapsePathFocus(index: Int, position: Int)

    suspend fun setTimeLapsePathTime(index: Int, time: Int)

    suspend fun addTimeLapsePath()

    suspend fun resetData()

    suspend fun readInfo()

    suspend fun startPreview()

    suspend fun stopPreview()


    suspend fun startRecord()

    suspend fun stopRecord()

    suspend fun switchTripodMode(isStart:  Boolean)

    suspend fun setTimeLapseData(
        fps: Int,
        intervalTime: Int,
        shutterTime: Int,
        totalTime: Int,
        pointNum: Int,
        points: List<TimeLapsePoint>,
    )

    suspend fun targetEuler(axis: AxisShort)

    suspend fun queryTimeLapseStatus()

    suspend fun queryTimeLapseRunningInfo()

    suspend fun startToReturn()
    suspend fun stopToReturn()

    suspend fun queryTripodMode()

    /**
     * Nullable result, so callers must handle a byte that yields no status.
     */
    fun Byte.byteToStatus(): TimeLapseStatus?

    fun TimeLapseError.toByte(): Byte

    /**
     * Member extensions: callable only where a TimeLapseFeature is in scope as receiver, e.g.
     * inside with(feature).
     */
    fun TimeLapseStatus.toByte(): Byte
}
