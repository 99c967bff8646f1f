/*
 * Maps motor power presets to fixed per-axis values and back, starting the level flow at CUSTOM.
 * query sends the query command with the motor output level byte. Being abstract, it relies on
 * subclasses for the members it does not define.
 */
package com.jalrilio.blue.feature.setting

import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.ControlFeature
import com.jalrilio.blue.feature.cmd.Cmd
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 电机输出大小
 */
abstract class MotorOutputLevelFeatureImpl(device: Device, cmd: Cmd) :
    ControlFeature(device, cmd),
    MotorOutputLevelFeature {
    override val motorOutputLevel: MutableStateFlow<MotorPowerLevel> by lazy {
        MutableStateFlow(MotorPowerLevel.CUSTOM)
    }

    /**
     * Options follow enum declaration order and include CUSTOM.
     */
    override val motorOutputLevelOptions = MotorPowerLevel.values().toList()

    override val motorOutputLevelRange: IntRange = 0..100

    override suspend fun query() {
        device.send(cmd.queryCmd, byteArrayOf(cmd.motorOutputLevel))
    }

    /**
     * The numbers here must match those in toLevel. For example, LIGHT is built as 35, 30, 40 and
     * matched there as roll 35, tilt 30, pan 40.
     */
    override fun MotorPowerLevel.toAxisByte(): AxisByte =
        when (this) {
            MotorPowerLevel.ULTRA_LIGHT -> {
                AxisByte(15, 10, 20)
            }
            MotorPowerLevel.LIGHT -> {
                AxisByte(35, 30, 40)
            }
            MotorPowerLevel.MEDIUM -> {
                AxisByte(50, 50, 50)
            }
            MotorPowerLevel.HEAVY -> {
                AxisByte(60, 70, 75)
            }
            MotorPowerLevel.ULTRA_HEAVY -> {
                AxisByte(70, 80, 90)
            }
            else -> {
                // CUSTOM has no values of its own and falls back to the ULTRA_LIGHT numbers.
                AxisByte(15, 10, 20)
            }
        }

    /**
     * Only exact matches name a preset; any other combination gives CUSTOM. So CUSTOM converted to
     * AxisByte and back comes out as ULTRA_LIGHT.
     */
    override fun AxisByte.toLevel(): MotorPowerLevel =
        when {
            (tilt.toInt() == 10 && roll.toInt() == 15 && pan.toInt() == 20) ->
                MotorPowerLevel.ULTRA_LIGHT
            (tilt.toInt() == 30 && roll.toInt() == 35 && pan.toInt() == 40) ->
                MotorPowerLevel.LIGHT
            (tilt.toInt() == 50 && roll.toInt() == 50 && pan.toInt() == 50) ->
                MotorPowerLevel.MEDIUM
            (tilt.toInt() == 70 && roll.toInt() == 60 && pan.toInt() == 75) ->
                MotorPowerLevel.HEAVY
            (tilt.toInt() == 80 && roll.toInt() == 70 && pan.toInt() == 90) ->
                MotorPowerLevel.ULTRA_HEAVY
            else ->
                MotorPowerLevel.CUSTOM
        }
}
