/*
 * Turns running-status frames for the segmented, step and gradient-step modes into a `RunningInfo`
 * value on a state flow. Segmented and step frames are wrapped in sub-frames and must start with
 * that mode's state sub-frame. Gradient-step frames are read directly. Every branch reads the same
 * 15-byte-or-longer layout. Frames that fail any check are dropped without changing the published
 * value.
 */
package com.jalrilio.blue.feature.function.slypod

import android.util.Log

import com.jalrilio.blue.codec.Codec
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.toInt
import com.jalrilio.blue.ext.toShort
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd

import kotlinx.coroutines.flow.MutableStateFlow

open class MU0RunningInfoFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd),
    SlypodRunningInfoFeature {

    override val runningInfo by lazy {
        MutableStateFlow(RunningInfo())
    }

    override suspend fun onFrameAvailable(frame: Frame) {
        // Frames with any other command are ignored.
        when (frame.cmd) {
            // 分段模式  步道模式
            cmd.telescopicSegmented, cmd.telescopicStep -> {
                var state = RunningState.UNKNOWN
                var index = 0
                var total = 0
                var countdown = 0
                var totalTime = 0
                var mode = OperatingMode.SEGMENTATION

                // A `return` inside this block exits `onFrameAvailable` itself, so a rejected
                // frame never reaches the emit below.
                frame.content?.apply {
                    val subFrames = Codec.decodeMCPSubPackage(this)
                    val content = subFrames.first().content ?: return
                    // The first sub-frame must be the state sub of the mode named by the outer
                    // command, for example the segment state for a segmented frame. Otherwise the
                    // frame is ignored.
                    if (subFrames.first().cmd
                        != if (frame.cmd == cmd.telescopicSegmented) {
                            cmd.slypodSegmentSub.state
                        } else {
                            cmd.slypodStepSub.state
                        }
                    ) {
                        return
                    }
                    // The layout is byte 0 state, bytes 1–2 index, 3–4 total, 5–8 countdown, 9–12
                    // total time, and 13 onward slow start. For a 15-byte content, the slow start
                    // is the last 2 bytes.
                    if (content.size < 15) return
                    // A state byte that matches no `RunningState` value becomes UNKNOWN.
                    state = RunningState.entries.find { it.value == content[0] } ?: RunningState.UNKNOWN
                    index = content.copyOfRange(1, 3).toShort().toInt()
                    total = content.copyOfRange(3, 5).toShort().toInt()
                    countdown = content.copyOfRange(5, 9).toInt()
                    totalTime = content.copyOfRange(9, 13).toInt()
                    val slow = content.copyOfRange(13, content.size).toInt()
                    // The mode comes from the outer command, not from the payload.
                    mode = if (frame.cmd == cmd.telescopicSegmented) {
                        OperatingMode.SEGMENTATION
                    } else {
                        OperatingMode.STEP
                    }

                    Log.i(
                        "TAG",
                        "runningInfoFeature -> state:$state, index:$index, total:$total, totalTime:$totalTime,run:$countdown, mode:$mode, slow:$slow"
                    )


                    // Replaces the whole published value, so fields are never merged with an
                    // earlier report.
                    runningInfo.emit(RunningInfo(
                        state = state,
                        index = index.toShort(),
                        total = total.toShort(),
                        runningTime = countdown,
                        mode = mode,
                        totalTime = totalTime,
                        slowStartTime = slow))

                }
            }

            // Uses the same byte layout as above, read from the frame content without sub-frame
            // decoding, and is always reported as STEP mode.
            cmd.telescopicGradientStep ->{
                frame.content?.also {
                    if (it.size < 15) return

                    runningInfo.emit(
                        RunningInfo(
                            state = RunningState.entries.find { state -> state.value == it[0] } ?: RunningState.UNKNOWN,
                            index = it.copyOfRange(1, 3).toShort(),
                            total = it.copyOfRange(3, 5).toShort(),
                            runningTime = it.copyOfRange(5, 9).toInt(),
                            totalTime = it.copyOfRange(9, 13).toInt(),
                            slowStartTime = it.copyOfRange(13, it.size).toShort().toInt(),
                            mode = OperatingMode.STEP
                        )
                    )
                }
            }
        }
    }
}
