/*
 * Adapts the time-lapse feature to one device protocol. Outgoing methods push settings or queries
 * through device.send, and onFrameAvailable decodes reply frames by their command byte into the
 * state flows inherited from TimeLapseFeatureImpl. The status flow is central: the byte mapping,
 * the system-state frames and the manager frames set it, while the euler, uptime and point-time
 * branches read it to decide whether to fold values into timeLapseInfo. Each timeLapseInfo update
 * copies the current value and emits the copy, so fields set by other branches are kept.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toAxisShort
import com.jalrilio.blue.ext.toInt
import com.jalrilio.blue.ext.toTimeLapsePoint
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

/**
 * Open so that subclasses can override further; device, cmd and the state flows used throughout
 * come from the base class.
 */
open class M13TimeLapseFeatureImpl(
    device: Device,
    cmd: Cmd
):TimeLapseFeatureImpl(device, cmd) {

    /**
     * The base entry runs to completion first, then a 50 ms wait puts a gap before resetData is
     * sent.
     */
    override suspend fun enterTimeLapse() {
        super.enterTimeLapse()
        delay(50)
        resetData()
    }

    override suspend fun setTimeLapseData(
        fps: Int,
        intervalTime: Int,
        shutterTime: Int,
        totalTime: Int,
        pointNum: Int,
        points: List<TimeLapsePoint>
    ) {
        // Sends the setup as separate commands, each spaced 100 ms apart: reset, a local SET
        // status, the total, shutter and interval times, the point count, then the euler angles
        // and time for each point.
        resetData()
        delay(100)
        status.emit(TimeLapseStatus.SET)
        delay(100)
        setTimeLapseTotalTime(totalTime)
        delay(100)
        setTimeLapseShutterTime(shutterTime)
        delay(100)
        setTimeLapseIntervalTime(intervalTime)
        delay(100)
        // The count sent is points.size, not the pointNum argument.
        setTimeLapsePathNum(points.size)
        // The time accumulates durations, so each point is sent the time elapsed from the start to
        // its end. For example, durations 5, 10 and 3 send 5, 15 and 18.
        var time = 0
        points.forEach {
            // The index sent is the point's own index field, not its position in the list.
            val index = it.index
            delay(100)
            setTimeLapsePathEuler(index, it.euler)
            delay(100)
            time += it.duration
            setTimeLapsePathTime(index, time)
        }
    }

    /**
     * Bytes 1 to 5 map to the listed states, and any other byte maps to IDLE. This override never
     * returns null, so the state branch always emits.
     */
    override fun Byte.byteToStatus(): TimeLapseStatus? {
        return when (this){
            0x01.toByte() ->{
                TimeLapseStatus.EDIT
            }
            0x02.toByte() ->{
                TimeLapseStatus.PREVIEW_START
            }
            0x03.toByte() ->{
                TimeLapseStatus.TIMELAPSE_START
            }
            0x04.toByte() ->{
                TimeLapseStatus.ZERO_START
            }
            0x05.toByte() ->{
                TimeLapseStatus.TRACK_VIDEO_START
            }
            else ->{
                TimeLapseStatus.IDLE
            }
        }
    }

    override suspend fun readInfo() {
        // Reads euler angles and elapsed time in one query; the eulerAngle and timeLapseUptime
        // branches below handle the replies.
        device.send(cmd.queryCmd, byteArrayOf(cmd.eulerAngle, cmd.timeLapseUptime))
    }

    override suspend fun queryTimeLapseRunningInfo() {
        // Queries state, total time and point time together.
        device.send(cmd.queryCmd, byteArrayOf(cmd.timeLapseState, cmd.timeLapseTotal, cmd.timeLapsePointTime))
    }

    override suspend fun queryTimeLapsePointTime() {
        // Called when recording or track recording begins.
        device.send(cmd.queryCmd, byteArrayOf(cmd.timeLapsePointTime))
    }

    override suspend fun onFrameAvailable(frame: Frame){
        when(frame.cmd){
            cmd.timeLapseState ->{
                val content = frame.content ?: return
                content.first().byteToStatus()?.let {
                    status.emit(it)
                }
            }
            cmd.eulerAngle ->{
                val content = frame.content ?: return
                // A frame whose content does not parse as axis values is dropped before anything
                // is emitted.
                val euler = content.toAxisShort()?.normalizationShortTo360() ?: return
                this.euler.emit(euler)
                // The live euler flow always updates, but timeLapseInfo takes the angle only while
                // recording or track recording runs.
                if (status.value == TimeLapseStatus.TIMELAPSE_START || status.value == TimeLapseStatus.TRACK_VIDEO_START){
                    val info = timeLapseInfo.value.copy(euler = euler)
                    timeLapseInfo.emit(info)
                }
            }
            cmd.timeLapseUptime ->{
                val content = frame.content ?: return
                val time = content.toInt()
                this.alreadyTime.emit(time)
                if (status.value == TimeLapseStatus.TIMELAPSE_START || status.value == TimeLapseStatus.TRACK_VIDEO_START){
                    val info = timeLapseInfo.value.copy(alreadyTime = time)
                    timeLapseInfo.emit(info)
                }
            }
            cmd.timeLapseInterval ->{
                val content = frame.content ?: return
                val time = content.toInt()
                // Interval, shutter, total and point-count frames update both their own flow and
                // timeLapseInfo whatever the status.
                this.intervalTime.emit(time)
                val info = timeLapseInfo.value.copy(intervalTime = time)
                timeLapseInfo.emit(info)
            }
            cmd.timeLapseShutterTime ->{
                val content = frame.content ?: return
                val time = content.toInt()
                this.shutterTime.emit(time)
                val info = timeLapseInfo.value.copy(shutterTime = time)
                timeLapseInfo.emit(info)
            }
            cmd.timeLapseTotal ->{
                val content = frame.content ?: return
                val total = content.toInt()
                this.totalTime.emit(total)
                val info = timeLapseInfo.value.copy(totalTime = total)
                timeLapseInfo.emit(info)
            }
            cmd.timeLapsePointNum ->{
                val content = frame.content ?: return
                // Only the first content byte is read as the point count.
                val pathNum = content.first().toInt()
                this.pathNum.emit(pathNum)
                val info = timeLapseInfo.value.copy(pointNum = pathNum)
                timeLapseInfo.emit(info)
            }
            cmd.timeLapsePointTime -> {
                val content = frame.content ?: return
                val path = content.toTimeLapsePoint() ?: return
                // Points that arrive outside recording are parsed and then dropped.
                if (status.value != TimeLapseStatus.TIMELAPSE_START && status.value != TimeLapseStatus.TRACK_VIDEO_START) {
                    return
                }
                // A new map, so that the emitted info differs from the current one.
                val linkMap = timeLapseInfo.value.pathPoints.toMutableMap()
                // A point with an index already in the map replaces the earlier entry.
                linkMap.put(path.index, path)
                val info = timeLapseInfo.value.copy(pathPoints = linkMap)
                timeLapseInfo.emit(info)
            }

            cmd.sysState -> {
                val content = frame.content ?: return
                val state = content.first()
                // 进入延时摄影模式
                if (state == cmd.systemStateCmd.timeLapse) {
                    status.emit(TimeLapseStatus.EDIT)
                } else {
                    // 其他模式进入延时摄影空闲
                    status.emit(TimeLapseStatus.IDLE)
                }
                // Any system-state frame clears the stored path points, whichever status it sets.
                val info = timeLapseInfo.value.copy(pathPoints = linkedMapOf())
                timeLapseInfo.emit(info)
            }
            cmd.timeLapseManager ->{
                // A frame without content gives null. Null or an unlisted byte matches no branch,
                // so the frame is ignored.
                val content = frame.content?.first()
                when(content){
                    // Every stop returns the status to EDIT and clears the path points, as the two
                    // recording-finished cases below also do. Zero and preview finishes keep the
                    // points.
                    cmd.timeLapseCmd.trackRecordStopped,
                    cmd.timeLapseCmd.recordStopped,
                    cmd.timeLapseCmd.previewStopped,
                    cmd.timeLapseCmd.zeroStopped
                    ->{
                        status.emit(TimeLapseStatus.EDIT)
                        val info = timeLapseInfo.value.copy(pathPoints = linkedMapOf())
                        timeLapseInfo.emit(info)
                    }
                    cmd.timeLapseCmd.zeroBegun ->{
                        status.emit(TimeLapseStatus.ZERO_START)
                    }
                    cmd.timeLapseCmd.zeroFinished ->{
                        status.emit(TimeLapseStatus.ZERO_END)
                    }
                    cmd.timeLapseCmd.previewBegun ->{
                        status.emit(TimeLapseStatus.PREVIEW_START)
                    }
                    cmd.timeLapseCmd.previewFinished ->{
                        status.emit(TimeLapseStatus.PREVIEW_END)
                    }
                    cmd.timeLapseCmd.recordBegun ->{
                        status.emit(TimeLapseStatus.TIMELAPSE_START)
                        // The point time is queried right after the status changes, because the
                        // point-time branch accepts points only while this status holds.
                        queryTimeLapsePointTime()
                    }
                    cmd.timeLapseCmd.recordFinished ->{
                        status.emit(TimeLapseStatus.TIMELAPSE_END)
                        val info = timeLapseInfo.value.copy(pathPoints = linkedMapOf())
                        timeLapseInfo.emit(info)
                    }
                    cmd.timeLapseCmd.trackRecordStart ->{
                        status.emit(TimeLapseStatus.TRACK_VIDEO_START)
                        queryTimeLapsePointTime()
                    }
                    cmd.timeLapseCmd.trackRecordFinish ->{
                        status.emit(TimeLapseStatus.TRACK_VIDEO_END)
                        val info = timeLapseInfo.value.copy(pathPoints = linkedMapOf())
                        timeLapseInfo.emit(info)
                    }
                    cmd.timeLapseCmd.unusable ->{
                        // Sets IDLE without clearing the stored path points.
                        status.emit(TimeLapseStatus.IDLE)
                    }
                }
            }
        }
    }
}
