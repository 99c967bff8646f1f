/*
 * Drives a gimbal's time-lapse mode by turning user actions into device commands and device
 * replies into state flows. Setters and start/stop calls send payloads through the inherited set
 * and query helpers. Replies come back through onFrameAvailable, which decodes each command's
 * payload and updates status, euler, time and path flows. The combined timeLapseInfo snapshot only
 * takes euler, elapsed time, point count and point times while status is TIMELAPSE_START or
 * TRACK_VIDEO_START. Returning to EDIT or IDLE clears its path points.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.bytes
import com.jalrilio.blue.ext.toAxisShort
import com.jalrilio.blue.ext.toInt
import com.jalrilio.blue.ext.toTimeLapsePoint2
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

open class MC4TimeLapseFeatureImpl(
    device: Device,
    cmd: Cmd,
) : TimeLapseFeatureImpl(device, cmd) {

    /**
     * The getter builds a new list on each access. It pairs a display label with its length in
     * seconds, ascending from 1/100 s to 45 s.
     */
    override val shutterTimeOptions: List<ShutterTimeOption>
        get() {
            return listOf(
                ShutterTimeOption("1/100s", 0.01),
                ShutterTimeOption("1/80s", 0.013),
                ShutterTimeOption("1/60s", 0.017),
                ShutterTimeOption("1/50s", 0.020),
                ShutterTimeOption("1/40s", 0.025),
                ShutterTimeOption("1/30s", 0.034),
                ShutterTimeOption("1/25s", 0.040),
                ShutterTimeOption("1/20s", 0.050),
                ShutterTimeOption("1/15s", 0.067),
                ShutterTimeOption("1/13s", 0.077),
                ShutterTimeOption("1/10s", 0.100),
                ShutterTimeOption("1/8s", 0.125),
                ShutterTimeOption("1/6s", 0.167),
                ShutterTimeOption("1/5s", 0.200),
                ShutterTimeOption("1/4s", 0.250),
                ShutterTimeOption("0.3s", 0.3),
                ShutterTimeOption("0.4s", 0.4),
                ShutterTimeOption("0.5s", 0.5),
                ShutterTimeOption("0.6s", 0.6),
                ShutterTimeOption("0.8s", 0.8),
                ShutterTimeOption("1.0s", 1.0),
                ShutterTimeOption("1.3s", 1.3),
                ShutterTimeOption("1.6s", 1.6),
                ShutterTimeOption("2.0s", 2.0),
                ShutterTimeOption("2.5s", 2.5),
                ShutterTimeOption("3.2s", 3.2),
                ShutterTimeOption("4.0s", 4.0),
                ShutterTimeOption("5.0s", 5.0),
                ShutterTimeOption("6.0s", 6.0),
                ShutterTimeOption("7.0s", 7.0),
                ShutterTimeOption("8.0s", 8.0),
                ShutterTimeOption("9.0s", 9.0),
                ShutterTimeOption("10s", 10.0),
                ShutterTimeOption("11s", 11.0),
                ShutterTimeOption("12s", 12.0),
                ShutterTimeOption("13s", 13.0),
                ShutterTimeOption("14s", 14.0),
                ShutterTimeOption("15s", 15.0),
                ShutterTimeOption("16s", 16.0),
                ShutterTimeOption("17s", 17.0),
                ShutterTimeOption("18s", 18.0),
                ShutterTimeOption("19s", 19.0),
                ShutterTimeOption("20s", 20.0),
                ShutterTimeOption("21s", 21.0),
                ShutterTimeOption("22s", 22.0),
                ShutterTimeOption("23s", 23.0),
                ShutterTimeOption("24s", 24.0),
                ShutterTimeOption("25s", 25.0),
                ShutterTimeOption("26s", 26.0),
                ShutterTimeOption("27s", 27.0),
                ShutterTimeOption("28s", 28.0),
                ShutterTimeOption("29s", 29.0),
                ShutterTimeOption("30s", 30.0),
                ShutterTimeOption("31s", 31.0),
                ShutterTimeOption("32s", 32.0),
                ShutterTimeOption("33s", 33.0),
                ShutterTimeOption("34s", 34.0),
                ShutterTimeOption("35s", 35.0),
                ShutterTimeOption("36s", 36.0),
                ShutterTimeOption("37s", 37.0),
                ShutterTimeOption("38s", 38.0),
                ShutterTimeOption("39s", 39.0),
                ShutterTimeOption("40s", 40.0),
                ShutterTimeOption("41s", 41.0),
                ShutterTimeOption("42s", 42.0),
                ShutterTimeOption("43s", 43.0),
                ShutterTimeOption("44s", 44.0),
                ShutterTimeOption("45s", 45.0),
            )
        }


    /**
     * Decodes the device's state byte. Any value other than 2, 3 or 4 reads as IDLE, including 0,
     * which toByte below sends for EDIT.
     */
    override fun Byte.byteToStatus(): TimeLapseStatus {
        return when (this.toInt()) {
            1 -> TimeLapseStatus.IDLE
            2 -> TimeLapseStatus.PREVIEW_START
            3 -> TimeLapseStatus.TIMELAPSE_START
            4 -> TimeLapseStatus.TRACK_VIDEO_START
            else -> TimeLapseStatus.IDLE
        }
    }


    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.timeLapseState -> {
                // A null payload is skipped. Otherwise only the first byte is read, so the payload
                // must hold at least one byte.
                frame.content?.first()?.let {
                    val status = it.byteToStatus()
                    this.status.emit(status)
                    when (status) {
                        // Leaving a run drops the path points collected for it, so a later run
                        // starts with an empty map.
                        TimeLapseStatus.EDIT, TimeLapseStatus.IDLE -> {
                            timeLapseInfo.emit(timeLapseInfo.value.copy(pathPoints = mutableMapOf()))
                        }

                        TimeLapseStatus.TIMELAPSE_START, TimeLapseStatus.TRACK_VIDEO_START -> {
                            // Entering a run asks the device for its point times. The replies fill
                            // pathPoints through the timeLapsePointTime branch.
                            queryTimeLapsePointTime()
                        }

                        else -> {}
                    }
                }

            }

            cmd.sysState -> {
                frame.content?.let {
                    // A first byte of 1 means IDLE and anything else means EDIT. Both cases clear
                    // the path points.
                    val status = if (it.first().toInt() == 1) TimeLapseStatus.IDLE else TimeLapseStatus.EDIT
                    this.status.emit(status)
                    timeLapseInfo.emit(timeLapseInfo.value.copy(pathPoints = mutableMapOf()))
                }
            }

            cmd.timeLapseEuler -> {
                handleEuler(frame.content)
            }

            cmd.timeLapseUptime -> {
                // Elapsed time always updates alreadyTime. It reaches timeLapseInfo only during a
                // run.
                frame.content?.toInt()?.let {
                    alreadyTime.emit(it)
                    if (status.value == TimeLapseStatus.TIMELAPSE_START
                        || status.value == TimeLapseStatus.TRACK_VIDEO_START
                    ) {
                        timeLapseInfo.emit(timeLapseInfo.value.copy(alreadyTime = it))
                    }
                }
            }

            cmd.timeLapseTotal -> {
                // Unlike elapsed time and point count, the total time is copied into timeLapseInfo
                // in any state.
                frame.content?.toInt()?.let {
                    totalTime.emit(it)
                    timeLapseInfo.emit(timeLapseInfo.value.copy(totalTime = it))
                }
            }

            cmd.timeLapsePointNum -> {
                frame.content?.first()?.toInt()?.let {
                    pathNum.emit(it)
                    if (status.value == TimeLapseStatus.TIMELAPSE_START
                        || status.value == TimeLapseStatus.TRACK_VIDEO_START
                    ) {
                        timeLapseInfo.emit(timeLapseInfo.value.copy(pointNum = it))
                    }
                }
            }

            cmd.timeLapsePointTime -> {
                // Points are keyed by index, so a later reply for the same index replaces the
                // earlier one, in a new map so that the emitted info differs from the current one.
                // Replies outside a run are dropped.
                frame.content?.toTimeLapsePoint2()?.let {
                    if (status.value == TimeLapseStatus.TIMELAPSE_START
                        || status.value == TimeLapseStatus.TRACK_VIDEO_START
                    ) {
                        val map = timeLapseInfo.value.pathPoints.toMutableMap()
                        map[it.index] = it
                        timeLapseInfo.emit(timeLapseInfo.value.copy(pathPoints = map))
                    }
                }
            }

            cmd.timeLapseTripodMode -> {
                frame.content?.let {
                    // Only a first byte of 1 counts as tripod mode on. The value 2 that
                    // switchTripodMode sends for off, or any other byte, reads as false.
                    tripodMode.emit(it.first().toInt() == 1)
                }
            }


            else -> {

            }
        }
    }


    // 处理欧拉角数据
    open suspend fun handleEuler(data: ByteArray?) {
        // A null payload, or a null from either conversion step, emits nothing. A converted angle
        // always updates euler, even outside a run.
        data?.toAxisShort()
            ?.normalizationShortTo360()
            ?.let {
                euler.emit(it)

                // 没开启时光摄影直接返回结果
                if (!(status.value == TimeLapseStatus.TIMELAPSE_START
                        || status.value == TimeLapseStatus.TRACK_VIDEO_START)
                ) return

                timeLapseInfo.emit(timeLapseInfo.value.copy(euler = it))
            }
    }


    /**
     * Asks the device for its current angle. The reply arrives through handleEuler and becomes the
     * angle for a new path point.
     */
    override suspend fun addTimeLapsePath() {
        query(cmd.timeLapseEuler)
    }


    override suspend fun queryTimeLapsePointTime() {
        query(cmd.timeLapsePointTime)
    }

    /**
     * Writes the settings in a fixed order: interval, shutter, total time, point count, then for
     * each point its time and then its angle. Each write is spaced from the next by 100 ms. fps is
     * not sent.
     */
    override suspend fun setTimeLapseData(
        fps: Int,
        intervalTime: Int,
        shutterTime: Int,
        totalTime: Int,
        pointNum: Int,
        points: List<TimeLapsePoint>,
    ) {
        status.emit(TimeLapseStatus.SET)
        setTimeLapseIntervalTime(intervalTime)
        delay(100)
        setTimeLapseShutterTime(shutterTime)
        delay(100)
        setTimeLapseTotalTime(totalTime)
        delay(100)
        setTimeLapsePathNum(pointNum)
        delay(100)

        // Each point's time is sent as the running sum of durations, not its own duration. For
        // example, durations 5, 10 and 3 give times 5, 15 and 18.
        var second = 0
        points.forEach {
            val index = it.index
            delay(100)
            second += it.duration
            setTimeLapsePathTime(index, time = second)
            delay(100)
            setTimeLapsePathEuler(index = index, it.euler)
        }
    }

    override suspend fun setTimeLapseIntervalTime(time: Int) {
        set(cmd.timeLapseInterval, time.bytes)
    }

    override suspend fun setTimeLapseShutterTime(time: Int) {
        set(cmd.timeLapseShutterTime, time.bytes)
    }

    override suspend fun setTimeLapseTotalTime(time: Int) {
        set(cmd.timeLapseTotal, time.bytes)
    }


    /**
     * The count is sent as a single byte. Only its low 8 bits survive, so 300 would be sent as 44.
     */
    override suspend fun setTimeLapsePathNum(num: Int) {
        set(cmd.timeLapsePointNum, byteArrayOf(num.toByte()))
    }

    // 设置路径角度
    override suspend fun setTimeLapsePathEuler(index: Int, axis: AxisShort) {
        set(cmd.timeLapsePointEuler, axis.normalization360ToShort().bytes + index.toByte())
    }

    //设置路径耗时
    override suspend fun setTimeLapsePathTime(index: Int, time: Int) {
        set(cmd.timeLapsePointTime, time.bytes + index.toByte())
    }

    /**
     * The device's status is not changed here. It changes only when a timeLapseState reply is
     * decoded.
     */
    override suspend fun startPreview() {
        set(cmd.timeLapseState, byteArrayOf(TimeLapseStatus.PREVIEW_START.toByte()))
    }

    override suspend fun startRecord() {
        set(cmd.timeLapseState, byteArrayOf(TimeLapseStatus.TIMELAPSE_START.toByte()))
    }


    override suspend fun startTrackVideo() {
        set(cmd.timeLapseState, byteArrayOf(TimeLapseStatus.TRACK_VIDEO_START.toByte()))
    }

    /**
     * Stopping a recording, a track video or a preview all send the same IDLE byte.
     */
    override suspend fun stopRecord() {
        set(cmd.timeLapseState, byteArrayOf(TimeLapseStatus.IDLE.toByte()))
    }


    override suspend fun stopTrackVideo() {
        set(cmd.timeLapseState, byteArrayOf(TimeLapseStatus.IDLE.toByte()))
    }

    override suspend fun stopPreview() {
        set(cmd.timeLapseState, byteArrayOf(TimeLapseStatus.IDLE.toByte()))
    }

    /**
     * The euler reply updates euler, and the uptime reply updates alreadyTime. Either one enters
     * timeLapseInfo only during a run.
     */
    override suspend fun readInfo() {
        query(cmd.timeLapseEuler)
        delay(50)
        query(cmd.timeLapseUptime)
    }

    override suspend fun queryTripodMode() {
        query(cmd.timeLapseTripodMode)
    }

    override suspend fun switchTripodMode(isStart: Boolean) {
        // The command is skipped when the cached tripodMode already matches. For example, calling
        // with true while tripodMode is true sends nothing. The payload is 1 to turn the mode on
        // and 2 to turn it off.
        if (tripodMode.value == isStart) return
        val data = if (isStart) {
            byteArrayOf(1)
        } else {
            byteArrayOf(2)
        }
        set(cmd.timeLapseTripodMode, data)
    }


    override suspend fun queryTimeLapseStatus() {
        query(cmd.timeLapseState)
    }

    /**
     * Encodes a status for the timeLapseState command. Statuses without their own case, such as
     * SET, are sent as 0, the same byte as EDIT.
     */
    override fun TimeLapseStatus.toByte(): Byte {
        return when (this) {
            TimeLapseStatus.EDIT -> 0
            TimeLapseStatus.IDLE -> 1
            TimeLapseStatus.PREVIEW_START -> 2
            TimeLapseStatus.TIMELAPSE_START -> 3
            TimeLapseStatus.TRACK_VIDEO_START -> 4
            else -> 0
        }.toByte()
    }

    /**
     * Only the local status changes here. No command is sent to the device.
     */
    override suspend fun enterTimeLapse() {
        status.emit(TimeLapseStatus.EDIT)
    }

    override suspend fun exitTimeLapse() {
        status.emit(TimeLapseStatus.IDLE)
    }

    /**
     * A reply showing a running state also triggers queryTimeLapsePointTime from onFrameAvailable.
     * The point times may therefore be requested twice.
     */
    override suspend fun queryTimeLapseRunningInfo() {
        query(cmd.timeLapseState)
        delay(50)
        query(cmd.timeLapseTotal)
        delay(50)
        query(cmd.timeLapsePointTime)
    }

}
