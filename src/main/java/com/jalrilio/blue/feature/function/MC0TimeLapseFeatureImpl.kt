/*
 * Drives a time-lapse session over the timeLapseManager channel, where each action sends a
 * one-byte command from cmd.timeLapseCmd and some also push a new status. setTimeLapseData packs
 * timing values and eight keyframes into one frame and moves status to SET. onFrameAvailable
 * handles replies on the same channel: angle updates, record begin and finish, and empty
 * acknowledgements. The isPreview flag links the two halves: only after startPreview does an empty
 * reply in SET start a timed preview.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.getBytes
import com.jalrilio.blue.ext.toAxisShort
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay

internal class MC0TimeLapseFeatureImpl(device: Device, cmd: Cmd) :
    TimeLapseFeatureImpl(device, cmd) {


    /**
     * Set only by startPreview; cleared by startRecord and setTimeLapseData, and read when an
     * empty reply arrives.
     */
    private var isPreview = false


    override suspend fun enterTimeLapse() {
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.enter))
        status.emit(TimeLapseStatus.EDIT)
    }

    override suspend fun exitTimeLapse() {
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.exit))
        status.emit(TimeLapseStatus.IDLE)
    }

    override suspend fun addTimeLapsePath() {
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.select))
    }

    override suspend fun startRecord() {
        isPreview = false
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.start))
    }

    override suspend fun startPreview() {
        isPreview = true
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.preview))
    }

    /**
     * Stopping has no command of its own; it sends exit and returns status to IDLE, as stopRecord
     * does.
     */
    override suspend fun stopPreview() {
        exitTimeLapse()
    }

    override suspend fun stopRecord() {
        exitTimeLapse()
    }


    override suspend fun setTimeLapseData(
        fps: Int,
        intervalTime: Int,
        shutterTime: Int,
        totalTime: Int,
        pointNum: Int,
        points: List<TimeLapsePoint>
    ) {

        isPreview = false
        status.emit(TimeLapseStatus.SET)

        // Pads to exactly eight points with defaults, so three points gain five blanks; size keeps
        // the caller's original count for the trailer byte.
        val list = points.toMutableList()
        val size = list.size
        for (i in 0 until 8 - size) {
            list.add(TimeLapsePoint())
        }

        // each point carries the running total of durations up to and including it
        var duration = 0
        // Angles are scaled by 100 into shorts, so a roll of 12.34 becomes 1234; durations of 2
        // and 3 are sent as 2 and 5.
        val pointContent = list.fold(byteArrayOf()) { acc, point ->
            val euler = point.euler
            duration += point.duration
            val durationContent = duration.getBytes()
            val eulerContent = AxisShort(
                euler.roll * 100.0,
                euler.tilt * 100.0,
                euler.pan * 100.0,
            ).bytes
            return@fold acc + eulerContent + durationContent
        }

        // Layout: set byte, shutter, interval and total time, eight point records, original point
        // count as one byte, then a zero byte.
        val content = byteArrayOf(
            cmd.timeLapseCmd.set
        ) + shutterTime.getBytes() + intervalTime.getBytes() + totalTime.getBytes() +
                pointContent + size.toByte() + 0x00.toByte()

        device.send(cmd.timeLapseManager, content)

    }

    override suspend fun onFrameAvailable(frame: Frame) {
        if (frame.cmd == cmd.timeLapseManager) {
            val content = frame.content ?: return
            // An empty reply is an acknowledgement; it only matters while in SET after
            // startPreview.
            if (content.isEmpty()) {
                if (status.value == TimeLapseStatus.SET) {
                    if (isPreview) {
                        status.emit(TimeLapseStatus.PREVIEW_START)
                        // Suspends this handler for five seconds between the start and end
                        // statuses.
                        delay(5000)
                        status.emit(TimeLapseStatus.PREVIEW_END)
                    }
                }
                return
            }
            val first = content.first()
            when (first) {
                cmd.timeLapseCmd.euler -> {
                    // Bytes 1 to 6 hold three shorts; dividing by 100 undoes the scaling used when
                    // sending.
                    val axis = content.copyOfRange(1, 7).toAxisShort()
                    euler.emit(
                        AxisShort(
                            axis.roll / 100.0,
                            axis.tilt / 100.0,
                            axis.pan / 100.0,
                        )
                    )
                }

                cmd.timeLapseCmd.recordBegun -> {
                    status.emit(TimeLapseStatus.TIMELAPSE_START)
                }

                cmd.timeLapseCmd.recordFinished -> {
                    status.emit(TimeLapseStatus.TIMELAPSE_END)
                }

            }
        }
    }

}
