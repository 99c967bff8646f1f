/*
 * Converts the device's raw telescopic speed values to fractions from 0.01 to 1.0 and back.
 * onFrameAvailable decodes incoming frames and publishes them to four state flows. setSpeed turns
 * a fraction into a raw short and sends it under the command for the chosen mode, and querySpeed
 * asks the device to report one value. Both conversions read speedLimit, so its last received
 * value picks the range: 0.2 or less selects the mute range (35 to 1200), anything above selects
 * the normal range (35 to 6000).
 */
package com.jalrilio.blue.feature.function.slypod

import android.util.Log
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.ext.clamp
import com.jalrilio.blue.ext.getBytes
import com.jalrilio.blue.ext.toShort
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.math.max
import kotlin.math.min

open class MU0SpeedFeatureImpl(device: Device, cmd: Cmd) : ControlFeature(device, cmd), SlypodSpeedFeature {
    companion object {
        private const val maxNormalSpeed = 6000.0f // 正常模式 最大速度
        private const val minNormalSpeed = 35.0f // 正常模式 最小速度

        private const val maxMuteSpeed = 1200.0f // 静音模式 最大速度

        private const val maxPercentage = 1.0f // 最大百分比 100%
        private const val minPercentage = 0.01f // 最小百分比 1%
        /**
         * A speedLimit at or below this selects the mute range; a received byte of 20 gives 0.2f,
         * which counts as mute.
         */
        private const val silentSpeedLimit = 0.2f // 静音模式 阈值
    }

    /**
     * Every flow starts at 0 until a matching frame arrives, so until the device reports a speed
     * limit, both conversions use the mute range.
     */
    override val speed: MutableStateFlow<Float> by lazy { MutableStateFlow(0f) }
    override val variableSpeed: MutableStateFlow<Float> by lazy { MutableStateFlow(0f) }
    override val accelerationSpeed: MutableStateFlow<Float> by lazy { MutableStateFlow(0f) }
    override val speedLimit: MutableStateFlow<Float> by lazy { MutableStateFlow(0f) }

    override suspend fun onFrameAvailable(frame: Frame) {
        when (frame.cmd) {
            cmd.telescopicSpeedLimit -> {
                frame.content?.let {
                    val i = it.first().toInt()
                    Log.i("Feature", "MU0SpeedFeatureImpl >>> 静音模式:$i")
                    // The first content byte is read as a signed Byte, limited to 0 to 100 and
                    // divided by 100, so 50 becomes 0.5.
                    speedLimit.emit(i.clamp(0, 100) / 100.0f)
                }
            }

            cmd.telescopicSpeed -> {
                frame.content?.let {
                    val i = it.toShort()
                    Log.i("Feature", "MU0SpeedFeatureImpl >>> 速度模式:$i")
                    speed.emit(speedToPercentage(i))
                }
            }

            cmd.telescopicVariableSpeed -> {
                frame.content?.let {
                    val i = it.toShort()
                    Log.i("Feature", "MU0SpeedFeatureImpl >>> 变速模式:$i")
                    variableSpeed.emit(speedToPercentage(i))
                }
            }

            cmd.telescopicAcceleration -> {
                frame.content?.let {
                    val i = it.toShort()
                    Log.i("Feature", "MU0SpeedFeatureImpl >>> 加速模式:$i")
                    accelerationSpeed.emit(speedToPercentage(i))
                }
            }
        }
    }

    /**
     * Limits the fraction to 0.01 to 1.0 and maps it linearly onto 35 up to the mode's maximum,
     * then truncates. For example, 0.5 in normal mode gives 0.49/0.99*5965+35 ≈ 2987.37, sent as
     * 2987; in mute mode it gives about 611.
     */
    private fun percentageToSpeed(percentage: Float): Short {
        val per = max(min(percentage, maxPercentage), minPercentage)
        val v = if (speedLimit.value <= silentSpeedLimit) { // 静音
            (per - minPercentage) / (maxPercentage - minPercentage) * (maxMuteSpeed - minNormalSpeed) + minNormalSpeed
        } else {
            (per - minPercentage) / (maxPercentage - minPercentage) * (maxNormalSpeed - minNormalSpeed) + minNormalSpeed
        }.toInt().toShort()
        Log.i("Feature", "MU0SpeedFeatureImpl percentageToSpeed v:$v")
        return v
    }

    /**
     * This is the inverse of percentageToSpeed. The raw value is limited to 35 up to the mode's
     * maximum before scaling, so 6000 in normal mode gives 1.0 and anything at or below 35 gives
     * 0.01.
     */
    private fun speedToPercentage(speed: Short): Float {
        val n = speed * 1.0f
        val v = if (speedLimit.value <= silentSpeedLimit) { // 静音
            (max(min(n, maxMuteSpeed), minNormalSpeed) - minNormalSpeed) / (maxMuteSpeed - minNormalSpeed) * (maxPercentage - minPercentage) + minPercentage
        } else {
            (max(min(n, maxNormalSpeed), minNormalSpeed) - minNormalSpeed) / (maxNormalSpeed - minNormalSpeed) * (maxPercentage - minPercentage) + minPercentage
        }
        Log.i("Feature", "MU0SpeedFeatureImpl speedToPercentage v:$v")
        return v
    }

    override suspend fun setSpeed(mode: SlypodSpeedType, speed: Float) {
        // The conversion runs before the mode is checked, so it uses the speedLimit value at call
        // time; for SILENT_SPEED its result goes unused.
        val v = percentageToSpeed(speed)
        Log.i("Feature", "MU0SpeedFeatureImpl >>> setSpeed  mode:$mode， speed:$speed, v:$v")
        when (mode) {
            SlypodSpeedType.SPEED -> {
                device.send(cmd.telescopicSpeed, v.getBytes())
            }

            SlypodSpeedType.VARIABLE_SPEED -> {
                device.send(cmd.telescopicVariableSpeed, v.getBytes())
            }

            SlypodSpeedType.ACCELERATION_SPEED -> {
                device.send(cmd.telescopicAcceleration, v.getBytes())
            }

            SlypodSpeedType.SILENT_SPEED -> {
                // The float is truncated rather than converted, so callers pass the raw limit,
                // such as 20; passing 0.2 would send 0.
                val v = speed.toInt().toShort()
                device.send(cmd.telescopicSpeedLimit, v.getBytes())
            }

            else -> {}
        }
    }

    /**
     * Nothing is returned here; the flows change only when onFrameAvailable later handles a
     * matching frame. Any mode other than the three speed modes queries the speed limit.
     */
    override suspend fun querySpeed(mode: SlypodSpeedType) {
        val cmds = when (mode) {
            SlypodSpeedType.SPEED -> byteArrayOf(cmd.telescopicSpeed)
            SlypodSpeedType.VARIABLE_SPEED -> byteArrayOf(cmd.telescopicVariableSpeed)
            SlypodSpeedType.ACCELERATION_SPEED -> byteArrayOf(cmd.telescopicAcceleration)
            else -> byteArrayOf(cmd.telescopicSpeedLimit)
        }
        device.send(cmd.queryCmd, cmds)
    }
}
