/*
 * Turns incoming device frames into time-lapse state for the M16 device and sends the enter, exit
 * and uptime-query commands. The three request methods only send. Their answers come back later as
 * frames handled by onFrameAvailable, which picks a branch by the frame's command. Mode and
 * manager replies move the status flow between idle, edit, preview, zero and record phases. Angle
 * and uptime frames always update euler and alreadyTime. They are copied into timeLapseInfo only
 * while status is TIMELAPSE_START, so that snapshot reflects the recording run alone.
 */
package com.jalrilio.blue.feature.function

import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toAxisShort
import com.jalrilio.blue.ext.toInt
import com.jalrilio.blue.feature.cmd.Cmd

class M16TimeLapseFeatureImpl(
    device: Device,
    cmd: Cmd
) : TimeLapseFeatureImpl(device, cmd) {

    override suspend fun enterTimeLapse() {
        device.send(cmd.timeLapseMode, byteArrayOf(cmd.timeLapseCmd.enter))
    }

    override suspend fun exitTimeLapse() {
        device.send(cmd.timeLapseMode, byteArrayOf(cmd.timeLapseCmd.exit))
    }

    /**
     * The reply is a frame whose cmd is timeLapseUptime, which the matching branch below parses
     * into alreadyTime.
     */
    override suspend fun readInfo() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.timeLapseUptime))
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.timeLapseMode -> {
                // Null content skips the update, and only the first content byte is read.
                frame.content
                    ?.first()
                    ?.let {
                        // Any byte other than the enter code, including exit, maps to IDLE.
                        val s = if (it == cmd.timeLapseCmd.enter) {
                            TimeLapseStatus.EDIT
                        } else {
                            TimeLapseStatus.IDLE
                        }
                        status.emit(s)
                    }
            }

            cmd.eulerAngle -> {
                // The content is read as axis shorts and normalized to a 0–360 angle before it is
                // emitted.
                frame.content
                    ?.toAxisShort()
                    ?.normalizationShortTo360()
                    ?.let {
                        // euler gets every angle frame; timeLapseInfo.euler only tracks it while
                        // recording.
                        euler.emit(it)
                        if (status.value == TimeLapseStatus.TIMELAPSE_START) {
                            // copy keeps the other fields of the current snapshot and replaces
                            // only euler.
                            val info = timeLapseInfo.value.copy(euler = it)
                            timeLapseInfo.emit(info)
                        }
                    }
            }

            cmd.timeLapseUptime -> {
                // The uptime payload is decoded to an Int by the toInt extension on the content
                // bytes.
                frame.content
                    ?.toInt()
                    ?.let {
                        alreadyTime.emit(it)
                        if (status.value == TimeLapseStatus.TIMELAPSE_START) {
                            // As with euler, only alreadyTime is replaced in the current snapshot.
                            val info = timeLapseInfo.value.copy(alreadyTime = it)
                            timeLapseInfo.emit(info)
                        }
                    }
            }

            cmd.timeLapseManager -> {
                frame.content
                    ?.first()
                    ?.apply {
                        // A byte matching none of the listed codes leaves status unchanged.
                        when (this) {
                            // Each stop code returns the status to EDIT, the same state a mode
                            // reply of enter produces.
                            cmd.timeLapseCmd.zeroStopped, cmd.timeLapseCmd.previewStopped, cmd.timeLapseCmd.recordStopped, cmd.timeLapseCmd.recordStopped -> {
                                status.emit(TimeLapseStatus.EDIT)
                            }

                            cmd.timeLapseCmd.previewBegun -> {
                                status.emit(TimeLapseStatus.PREVIEW_START)
                            }

                            cmd.timeLapseCmd.previewFinished -> {
                                status.emit(TimeLapseStatus.PREVIEW_END)
                            }

                            cmd.timeLapseCmd.zeroBegun -> {
                                status.emit(TimeLapseStatus.ZERO_START)
                            }

                            cmd.timeLapseCmd.zeroFinished -> {
                                status.emit(TimeLapseStatus.ZERO_END)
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

            else -> {
            }
        }
    }

}
