/*
 * Drives time lapse on the M11 by sending manager bytes through the device and turning the frames
 * it reports into state. onFrameAvailable dispatches on the frame command. Numeric values go both
 * to their own flow and into a copied timeLapseInfo snapshot. Manager and system-state bytes set
 * status, and error bytes are mapped back through TimeLapseError.toByte. Frames with null content
 * are ignored. The uptime branch reads status, so whether it updates the snapshot depends on
 * earlier manager frames.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toInt
import com.jalrilio.blue.feature.cmd.Cmd

class M11TimeLapseFeatureImpl(device: Device, cmd: Cmd) : TimeLapseFeatureImpl(device, cmd) {

    /**
     * If the device reports this select byte on the manager command, the manager branch maps it to
     * EDIT.
     */
    override suspend fun addTimeLapsePath() {
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.select))
    }

    override suspend fun stopRecord() {
        device.send(cmd.timeLapseManager, byteArrayOf(cmd.timeLapseCmd.exit))
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.timeLapseTotal -> frame.content?.let { bytes ->
                val value = bytes.toInt()
                totalTime.emit(value)
                // copy replaces only the changed field, so the other values in the snapshot stay
                // as last received.
                timeLapseInfo.emit(timeLapseInfo.value.copy(totalTime = value))
            }

            cmd.timeLapseInterval -> frame.content?.let { bytes ->
                val value = bytes.toInt()
                intervalTime.emit(value)
                timeLapseInfo.emit(timeLapseInfo.value.copy(intervalTime = value))
            }

            cmd.timeLapseUptime -> frame.content?.let { bytes ->
                val value = bytes.toInt()
                alreadyTime.emit(value)
                // The info is only updated while a recording is running
                if (status.value != TimeLapseStatus.TIMELAPSE_START) {
                    // Inside the inline let, this return leaves onFrameAvailable itself.
                    // alreadyTime was already emitted, so that flow still advances while the
                    // snapshot stays unchanged outside recording.
                    return
                }
                timeLapseInfo.emit(timeLapseInfo.value.copy(alreadyTime = value))
            }

            cmd.timeLapsePointNum -> frame.content?.let { bytes ->
                val byteValue = bytes.first()
                pathNum.emit(byteValue.toInt())
                timeLapseInfo.emit(timeLapseInfo.value.copy(pointNum = byteValue.toInt()))
            }

            cmd.timeLapseManager -> frame.content?.let { bytes ->
                val byteValue = bytes.first()
                when {
                    // Five different bytes all lead back to EDIT. A byte that matches no branch
                    // leaves status unchanged.
                    byteValue == cmd.timeLapseCmd.enter || byteValue == cmd.timeLapseCmd.select || byteValue == cmd.timeLapseCmd.previewStopped || byteValue == cmd.timeLapseCmd.recordStopped || byteValue == cmd.timeLapseCmd.zeroStopped -> status.emit(
                        TimeLapseStatus.EDIT
                    )

                    byteValue == cmd.timeLapseCmd.zeroBegun -> status.emit(TimeLapseStatus.ZERO_START)
                    byteValue == cmd.timeLapseCmd.zeroFinished -> status.emit(TimeLapseStatus.ZERO_END)
                    byteValue == cmd.timeLapseCmd.recordBegun -> status.emit(TimeLapseStatus.TIMELAPSE_START)
                    byteValue == cmd.timeLapseCmd.recordFinished -> status.emit(TimeLapseStatus.TIMELAPSE_END)
                    byteValue == cmd.timeLapseCmd.previewBegun -> status.emit(TimeLapseStatus.PREVIEW_START)

                    byteValue == cmd.timeLapseCmd.previewFinished -> status.emit(TimeLapseStatus.PREVIEW_END)
                }
            }

            cmd.sysState -> frame.content?.let { bytes ->
                val byteValue = bytes.first()
                // Any system state other than timeLapse, including unknown ones, reports IDLE.
                if (byteValue == cmd.systemStateCmd.timeLapse) {
                    status.emit(TimeLapseStatus.EDIT)
                } else {
                    status.emit(TimeLapseStatus.IDLE)
                }
            }

            cmd.timeLapseError -> frame.content?.let { bytes ->
                val byteValue = bytes.first()
                // A byte of 4 finds PATH_TOO_MUCH through toByte. A byte that no value maps to
                // emits no error.
                TimeLapseError.values().firstOrNull { it.toByte() == byteValue }?.let { error.emit(it) }
            }
        }
    }

    /**
     * Values not listed here map to 0.
     */
    override fun TimeLapseError.toByte(): Byte = when (this) {
        TimeLapseError.UNABLE_TO_ENTER -> 1
        TimeLapseError.NOT_IN_MODE -> 2
        TimeLapseError.NOT_IN_SELECTION -> 3
        TimeLapseError.PATH_TOO_MUCH -> 4
        TimeLapseError.PATH_TOO_LESS -> 5
        else -> 0
    }
}
