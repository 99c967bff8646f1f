/*
 * Turns frames from the device into time-lapse state and builds the commands this device variant
 * expects for time-lapse control. Each incoming frame goes through onFrameAvailable, which
 * dispatches on the frame's command byte. It emits the matching flow (status, error, a timing, fps
 * or point count) and mirrors the value into timeLapseInfo by copying the current info. Path
 * points come as a nested package of sub-frames, which are decoded into a TimeLapsePoint. Outgoing
 * methods send global or query commands, and setTimeLapseData sends a whole configuration as a
 * fixed, paced sequence.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.Version
import com.jalrilio.blue.codec.all.McpCodec
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.McpFrame
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.bytes
import com.jalrilio.blue.ext.toAxisShort
import com.jalrilio.blue.ext.toInt
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

class MC1TimeLapseFeatureImpl(
     device: Device,
     cmd: Cmd
) : TimeLapseFeatureImpl(device, cmd) {


    /**
     * Status codes 1 to 4 map to their states, and every other byte, 0 and negatives included,
     * falls to IDLE. So this never returns null despite its nullable type, and the ?.let in
     * onFrameAvailable always emits. For example, byte 3 gives TIMELAPSE_START.
     */
    override fun Byte.byteToStatus(): TimeLapseStatus? {
        return when (this.toInt()) {
            1 -> TimeLapseStatus.EDIT
            2 -> TimeLapseStatus.PREVIEW_START
            3 -> TimeLapseStatus.TIMELAPSE_START
            4 -> TimeLapseStatus.ZERO_START
            else -> TimeLapseStatus.IDLE
        }
    }


     /**
      * Device error codes. Any entry not listed encodes as 0, and the same mapping is reused in
      * reverse when an error frame arrives.
      */
     override fun TimeLapseError.toByte(): Byte {
        return when (this) {
            TimeLapseError.NOT_TIMELAPSE_MODE -> 3
            TimeLapseError.TIMELAPSE_NOT_SETTING -> 4
            TimeLapseError.TIMELAPSE_JUST_ONE_PATH_POINT -> 5
            TimeLapseError.TIMELAPSE_FPS_IS_ZERO -> 6
            TimeLapseError.TIMELAPSE_INTERVAL_IS_SMALL -> 7
            TimeLapseError.TIMELAPSE_INTERVAL_IS_BIG -> 8
            TimeLapseError.TIMELAPSE_START_PATH_POINT_TIME_IS_NOT_ZERO -> 9
            TimeLapseError.TIMELAPSE_LAST_PATH_POINT_TIME_IS_ERROR -> 10
            TimeLapseError.TIMELAPSE_TIME_ORDER_IS_ERROR -> 11
            TimeLapseError.TIMELAPSE_NOT_ENTER -> 12
            else -> 0
        }.toByte()
    }


     override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.timeLapseState -> {
                // Only the first content byte carries the status; a frame with no content is
                // ignored.
                val byte = frame.content?.first() ?: return
                byte.byteToStatus()?.let {
                    status.emit(it)
                }
            }

            cmd.errorCmd -> {
                val byte = frame.content?.first() ?: return
                // Scans the entries in declaration order for the first one whose code equals the
                // received byte. A byte matching no entry drops the frame without emitting.
                val error = TimeLapseError.entries.find { it.toByte() == byte } ?: return
                this.error.emit(error)
            }

            cmd.timeLapseTotal -> {
                // Each timing value is emitted on its own flow and also copied into timeLapseInfo,
                // so collectors of either see it. The info is read and then emitted, not updated
                // in one step.
                val ms = frame.content?.toInt() ?: return
                totalTime.emit(ms)
                val info = timeLapseInfo.value
                timeLapseInfo.emit(info.copy(totalTime = ms))
            }

            cmd.timeLapseInterval -> {
                val ms = frame.content?.toInt() ?: return
                intervalTime.emit(ms)
                val info = timeLapseInfo.value
                timeLapseInfo.emit(info.copy(intervalTime = ms))
            }

            cmd.timeLapseUptime -> {
                val ms = frame.content?.toInt() ?: return
                alreadyTime.emit(ms)
                // Uptime always reaches alreadyTime, but it is copied into the info only while
                // recording or track-video is running. Outside those states the info keeps the
                // last progress it had.
                if (status.value == TimeLapseStatus.TIMELAPSE_START || status.value == TimeLapseStatus.TRACK_VIDEO_START) {
                    val info = timeLapseInfo.value
                    timeLapseInfo.emit(info.copy(alreadyTime = ms))
                }

            }

            cmd.timeLapseShutterTime -> {
                val ms = frame.content?.toInt() ?: return
                shutterTime.emit(ms)
                val info = timeLapseInfo.value
                timeLapseInfo.emit(info.copy(shutterTime = ms))
            }

            cmd.timeLapsePointNum -> {
                val value = frame.content?.first() ?: return
                pathNum.emit(value.toInt())
                val info = timeLapseInfo.value
                timeLapseInfo.emit(info.copy(pointNum = value.toInt()))
            }

            cmd.timeLapsePoint -> {
                val data = frame.content ?: return

                // Point reports are ignored unless a recording is running. The whole payload is
                // decoded as a package of sub-frames, and an empty decode ends handling.
                if (status.value == TimeLapseStatus.TIMELAPSE_START || status.value == TimeLapseStatus.TRACK_VIDEO_START) {
                    val frames = ArrayList<McpFrame>()
                    McpCodec.decodePackage(data, frames)
                    if (frames.isEmpty()) return
                    val point = TimeLapsePoint()
                    for (frame in frames) {
                        when (frame.cmd) {
                            // Here frame is the sub-frame, which shadows the outer one.
                            // Sub-commands that match none of these branches are skipped, and
                            // their fields keep the TimeLapsePoint defaults.
                            this.cmd.timeLapseCmd.index -> {
                                frame.content?.let { point.index = it.first().toInt() }
                            }

                            this.cmd.timeLapseCmd.duration -> {
                                frame.content?.let { point.duration = it.toInt() }
                            }

                            this.cmd.timeLapseCmd.focusPosition -> {
                                frame.content?.let { point.focusPosition = it.toInt() }
                            }

                            this.cmd.timeLapseCmd.euler -> {
                                frame.content?.let {
                                    // The euler value needs at least 6 bytes; a shorter payload
                                    // leaves euler at its default.
                                    if (it.size >= 6) {
                                        point.euler = it.toAxisShort()
                                    }
                                }
                            }
                        }
                    }
                    // Points are keyed by their index, so a repeated index replaces the earlier
                    // point. A new map, so that the emitted info differs from the current one.
                    val map = timeLapseInfo.value.pathPoints.toMutableMap()
                    map[point.index] = point
                    val info = timeLapseInfo.value
                    timeLapseInfo.emit(info.copy(pathPoints = map))
                }
            }

            cmd.timeLapseFPS -> {
                val value = frame.content?.first() ?: return
                fps.emit(value.toInt())
                val info = timeLapseInfo.value
                timeLapseInfo.emit(info.copy(fps = value.toInt()))
            }

            // Handles device echoes of global commands. Preview and prepare both lead to
            // ZERO_START, and only timeLapseStartRecord moves the state to TIMELAPSE_START and
            // triggers a point-time query.
            cmd.global -> {
                val byte = frame.content?.first() ?: return
                if (byte == this.cmd.globalCmd.timeLapseStartPreview) {
                    status.emit(TimeLapseStatus.PREVIEW_START)
                } else if (byte == this.cmd.globalCmd.timeLapsePreview || byte == this.cmd.globalCmd.timeLapsePrepare) {
                    status.emit(TimeLapseStatus.ZERO_START)
                } else if (byte == this.cmd.globalCmd.timeLapseStartRecord) {
                    status.emit(TimeLapseStatus.TIMELAPSE_START)
                    queryTimeLapsePointTime()
                } else if (byte == this.cmd.globalCmd.timeLapseStopRecord || byte == this.cmd.globalCmd.timeLapseEnter || byte == this.cmd.globalCmd.timeLapseExit) {
                    // Stop, enter and exit all return to EDIT and clear the path points, so the
                    // next recording collects points from an empty map.
                    status.emit(TimeLapseStatus.EDIT)

                    val info = timeLapseInfo.value
                    timeLapseInfo.emit(info.copy(pathPoints = mutableMapOf()))
                }
            }
        }
    }

    override suspend fun queryTimeLapsePointTime() {
        // Asks the device for the point-time value through the generic query command.
        device.send(cmd.queryCmd, byteArrayOf(cmd.timeLapsePointTime))
    }

    override suspend fun startPreview() {
        // Sends timeLapsePreview, which the echo handling maps to ZERO_START. PREVIEW_START is
        // reached only when the device sends timeLapseStartPreview.
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.timeLapsePreview))
    }

    override suspend fun startRecord() {
        // Sends prepare rather than a start command. The status becomes TIMELAPSE_START only once
        // the device reports timeLapseStartRecord.
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.timeLapsePrepare))
    }

    override suspend fun stopRecord() {
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.timeLapseStopRecord))
    }


    override suspend fun readInfo() {
        // Queries the points and the uptime in one request, and the replies arrive through the
        // timeLapsePoint and timeLapseUptime branches above.
        device.send(cmd.queryCmd, byteArrayOf(cmd.timeLapsePoint, cmd.timeLapseUptime))
    }

    override suspend fun resetData() {
        device.send(cmd.global, byteArrayOf(cmd.globalCmd.timeLapseReset))
    }

    override suspend fun setTimeLapseData(
        fps: Int,
        intervalTime: Int,
        shutterTime: Int,
        totalTime: Int,
        pointNum: Int,
        points: List<TimeLapsePoint>
    ) {
        // Resets first, marks the local status SET, then paces every send 50 ms apart. For
        // example, 3 points on firmware 0.4.6 or newer give 5 + 3 × 3 = 14 delays, about 700 ms in
        // total.
        resetData()
        status.emit(TimeLapseStatus.SET)
        delay(50)
        setTimeLapseIntervalTime(intervalTime)
        delay(50)
        setTimeLapseShutterTime(shutterTime)
        delay(50)
        setTimeLapseTotalTime(totalTime)
        delay(50)
        setTimeLapseFPS(fps)
        delay(50)
        // The count sent is taken from the list size, so it matches the points sent after it.
        setTimeLapsePathNum(points.size)
        for (point in points) {
            delay(50)
            setTimeLapsePathEuler(point.index, point.euler)
            delay(50)
            setTimeLapsePathTime(point.index, point.duration)
            // Focus points are only supported from firmware 0.4.6 on
            if (device.firmware >= Version(0, 4, 6)) {
                delay(50)
                setTimeLapsePathFocus(point.index, point.focusPosition)
            }
        }
    }

    override suspend fun setTimeLapsePathEuler(index: Int, axis: AxisShort) {
        // The payload is two sub-frames joined together: the point index, then the angles
        // normalized to 0–360 and encoded as shorts. index.toByte keeps the low 8 bits, so index
        // 300 is sent as 44.
        device.send(
            cmd.timeLapsePointEuler,
            McpCodec.createSub(
                cmd.timeLapseCmd.index,
                byteArrayOf(index.toByte())
            ) + McpCodec.createSub(
                cmd.timeLapseCmd.euler,
                axis.normalization360ToShort().bytes
            )
        )
    }

    override suspend fun setTimeLapsePathFocus(index: Int, position: Int) {
        // Focus is sent under the same command as the point duration. The focusPosition
        // sub-command is what tells the two apart.
        device.send(
            cmd.timeLapsePointTime,
            McpCodec.createSub(
                cmd.timeLapseCmd.index,
                byteArrayOf(index.toByte())
            ) + McpCodec.createSub(
                cmd.timeLapseCmd.focusPosition,
                position.bytes
            )
        )
    }

    override suspend fun setTimeLapsePathTime(index: Int, time: Int) {
        // Builds the same index sub-frame as the other per-point setters, followed by the duration
        // bytes.
        device.send(
            cmd.timeLapsePointTime,
            McpCodec.createSub(
                cmd.timeLapseCmd.index,
                byteArrayOf(index.toByte())
            ) + McpCodec.createSub(
                cmd.timeLapseCmd.duration,
                time.bytes
            )
        )
    }
}
