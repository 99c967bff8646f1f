/*
 * Drives a time-lapse session on the device by sending one-byte commands on the global channel,
 * then turns incoming frames back into observable state. Entering the mode sets EDIT, resets the
 * path and reads the info, with 50 ms pauses between the steps. Adding a point also reads the info
 * again. Incoming frames update the single-value flows and the combined timeLapseInfo snapshot.
 * Global acknowledgements and system-state frames move the status flow.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toInt
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

class M10TimeLapseFeatureImpl(
    device: Device,
    cmd: Cmd
) : TimeLapseFeatureImpl(device, cmd) {

    /**
     * Set by startPreview and cleared by startRecord, so that a later time-lapse system-state
     * frame is reported as PREVIEW_START rather than TIMELAPSE_START.
     */
    private var isPreview = false

    override suspend fun enterTimeLapse() {
        status.emit(TimeLapseStatus.EDIT)
        // The pauses put 50 ms between the status change, the reset send and the read send.
        delay(50)
        resetData()
        delay(50)
        readInfo()
    }

    override suspend fun exitTimeLapse() {
        status.emit(TimeLapseStatus.IDLE)
    }

    override suspend fun resetData() {
        device.send(
            cmd.global,
            byteArrayOf(cmd.globalCmd.timeLapseReset)
        )
    }

    override suspend fun addTimeLapsePath() {
        device.send(
            cmd.global,
            byteArrayOf(cmd.globalCmd.timeLapsePoint)
        )
        delay(50)
        // Info is read here, and read again when the device acknowledges the point in
        // onFrameAvailable.
        readInfo()
    }

    override suspend fun startPreview() {
        isPreview = true
        device.send(
            cmd.global,
            byteArrayOf(cmd.globalCmd.timeLapsePreview)
        )
    }

    override suspend fun startRecord() {
        // This sends timeLapsePrepare only; status becomes TIMELAPSE_START when a
        // timeLapseStartRecord acknowledgement or a time-lapse system-state frame arrives.
        isPreview = false
        device.send(
            cmd.global,
            byteArrayOf(cmd.globalCmd.timeLapsePrepare)
        )
    }

    override suspend fun stopRecord() {
        device.send(
            cmd.global,
            byteArrayOf(cmd.globalCmd.timeLapseStopRecord)
        )
    }

    override suspend fun readInfo() {
        device.send(
            cmd.global,
            byteArrayOf(cmd.globalCmd.timeLapseRead)
        )
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.timeLapseTotal -> {
                // A frame without content is dropped, and no flow changes.
                val content = frame.content ?: return
                val total = content.toInt()
                totalTime.emit(total)
                timeLapseInfo.emit(timeLapseInfo.value.copy(totalTime = total))
            }

            cmd.timeLapseInterval -> {
                val content = frame.content ?: return
                val interval = content.toInt()
                intervalTime.emit(interval)
                timeLapseInfo.emit(timeLapseInfo.value.copy(intervalTime = interval))
            }

            cmd.timeLapseUptime -> {
                val content = frame.content ?: return
                val alreadyTime = content.toInt()
                this.alreadyTime.emit(alreadyTime)
                // Uptime always reaches alreadyTime, but the snapshot takes it only while
                // recording, so preview uptime leaves timeLapseInfo unchanged.
                if (status.value != TimeLapseStatus.TIMELAPSE_START) {
                    return
                }
                timeLapseInfo.emit(timeLapseInfo.value.copy(alreadyTime = alreadyTime))
            }

            cmd.timeLapsePointNum -> {
                val content = frame.content ?: return
                // Only the first byte is read as the point count; empty content makes first()
                // throw.
                val pathNum = content.first()
                this.pathNum.emit(pathNum.toInt())
                timeLapseInfo.emit(timeLapseInfo.value.copy(pointNum = pathNum.toInt()))
            }

            cmd.global -> {
                val content = frame.content ?: return
                // The first byte names the command being acknowledged; unlisted codes are ignored.
                when (content.first()) {
                    cmd.globalCmd.timeLapsePoint -> {
                        readInfo()
                    }

                    cmd.globalCmd.timeLapseStartRecord -> {
                        status.emit(TimeLapseStatus.TIMELAPSE_START)
                    }

                    cmd.globalCmd.timeLapseStopRecord -> {
                        status.emit(TimeLapseStatus.TIMELAPSE_END)
                    }

                    cmd.globalCmd.timeLapsePreview -> {
                        status.emit(TimeLapseStatus.PREVIEW_START)
                    }

                    else -> {}
                }
            }

            cmd.sysState -> {
                val content = frame.content ?: return
                when (content.first()) {
                    cmd.systemStateCmd.timeLapse -> {
                        if (isPreview) {
                            status.emit(TimeLapseStatus.PREVIEW_START)
                        } else {
                            status.emit(TimeLapseStatus.TIMELAPSE_START)
                        }
                    }

                    else -> {
                        // Any system state other than time-lapse returns status to IDLE, whether
                        // or not isPreview is set.
                        status.emit(TimeLapseStatus.IDLE)
                    }
                }
            }
        }
    }
}
