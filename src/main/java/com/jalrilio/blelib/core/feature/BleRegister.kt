/*
 * Runs one coroutine per device, feature and property key, collecting that property's Flow and
 * handing every value to a caller's suspend callback. register builds the key, ignores a key that
 * is already held, launches the collection in the injected scope and stores its Job. The stream
 * comes from flow(), chosen by the feature's runtime type and the property string. unregister and
 * unregisterAll cancel those Jobs and drop them from the shared map, and a key can only be
 * registered again once it has been removed. The map is a plain mutable map and holds no lock.
 */
package com.jalrilio.blelib.core.feature

import android.util.Log

import com.jalrilio.blue.feature.Feature
import com.jalrilio.blue.feature.function.AutomaticAdjustmentFeature
import com.jalrilio.blue.feature.function.BalanceCheckFeature
import com.jalrilio.blue.feature.function.CalibrationFeature
import com.jalrilio.blue.feature.function.CameraFeature
import com.jalrilio.blue.feature.function.ColossusControlFeature
import com.jalrilio.blue.feature.function.DialControlFeature
import com.jalrilio.blue.feature.function.EulerFeature
import com.jalrilio.blue.feature.function.JoystickControlFeature
import com.jalrilio.blue.feature.function.JoystickFunction
import com.jalrilio.blue.feature.function.KeyDefinitionFeature
import com.jalrilio.blue.feature.function.SomatosensoryControlFeature
import com.jalrilio.blue.feature.function.TimeLapseFeature
import com.jalrilio.blue.feature.function.TrackFeature
import com.jalrilio.blue.feature.function.TriggerControlFeature
import com.jalrilio.blue.feature.function.WheelControlFeature
import com.jalrilio.blue.feature.function.slypod.SlypodControlFeature
import com.jalrilio.blue.feature.function.slypod.SlypodPositionFeature
import com.jalrilio.blue.feature.function.slypod.SlypodRunningInfoFeature
import com.jalrilio.blue.feature.function.slypod.SlypodSpeedFeature
import com.jalrilio.blue.feature.setting.AHRSCpkFeature
import com.jalrilio.blue.feature.setting.AutoShutdownFeature
import com.jalrilio.blue.feature.setting.ControlSmoothnessFeature
import com.jalrilio.blue.feature.setting.FollowDeadAngleFeature
import com.jalrilio.blue.feature.setting.FollowSmoothnessFeature
import com.jalrilio.blue.feature.setting.HorizontalOffsetFeature
import com.jalrilio.blue.feature.setting.InceptionSmoothnessFeature
import com.jalrilio.blue.feature.setting.InceptionSpeedFeature
import com.jalrilio.blue.feature.setting.JoystickSpeedFeature
import com.jalrilio.blue.feature.setting.LightColorFeature
import com.jalrilio.blue.feature.setting.ManualPositionModeFeature
import com.jalrilio.blue.feature.setting.ManualPositionSensitivityFeature
import com.jalrilio.blue.feature.setting.MotorFilterFeature
import com.jalrilio.blue.feature.setting.MotorOutputFeature
import com.jalrilio.blue.feature.setting.MotorOutputLevelFeature
import com.jalrilio.blue.feature.setting.PostureFineTuningFeature
import com.jalrilio.blue.feature.system.DeviceBatteryFeature
import com.jalrilio.blue.feature.system.ErrorFeature
import com.jalrilio.blue.feature.system.FPVFeature
import com.jalrilio.blue.feature.system.FollowModeFeature
import com.jalrilio.blue.feature.system.InceptionFeature
import com.jalrilio.blue.feature.system.QuickFollowFeature
import com.jalrilio.blue.feature.system.SpeedModeFeature
import com.jalrilio.blue.feature.system.SystemStateFeature
import com.jalrilio.blue.feature.system.VersionFeature
import com.jalrilio.blue.feature.upgrade.UpgradeFeature

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

/**
 * Each collection is launched as a child of the given scope, so its lifetime is bounded by that
 * scope as well as by the unregister methods.
 */
class BleRegister(private val scope: CoroutineScope) {

    /**
     * Maps the key string built in register to the Job collecting that property. It is the only
     * state here and is shared by register, unregister and unregisterAll.
     */
    private val mapJob = mutableMapOf<String, Job>()

    /**
     * result receives each emitted value typed as Any?, so the caller must cast it to the type the
     * chosen stream emits. If flow() returns null, a Job is still launched and stored. It finishes
     * at once but keeps the key occupied until unregistered.
     */
    fun register(feature: Feature, property: String, result: suspend (Any?) -> Unit) {

        // The feature part is the feature's toString(). For example, address "A", a feature
        // printing as "F" and property "speed" give "A/F/speed". unregister takes this exact
        // string, so callers must rebuild it the same way.
        val key = feature.device.address + "/" + feature + "/" + property

        Log.i("BleRegister", "register >>> key:$key,  是否存在map:${mapJob.containsKey(key)}")

        // 同一个 key 只注册一次
        if (mapJob.containsKey(key)) {
            // A repeated key returns here without replacing the callback, so a second callback
            // passed for the same key is never invoked.
            return
        }

        // The Job is put in the map right after launch returns. Collection runs until the flow
        // completes, the Job is cancelled or the scope ends.
        val job = scope.launch {
            // Values are delivered one at a time, because collect waits for result to return
            // before taking the next. An exception from the flow or from result ends this Job, and
            // its entry stays in the map.
            flow(feature, property)?.collect { result(it) }
        }
        mapJob[key] = job
    }

    /**
     * Looks up the stream for a feature and property without starting any collection. The first
     * is-branch that matches the runtime type wins, so a feature that is an instance of more than
     * one listed class gets the earlier branch. Types with a single stream ignore property. An
     * unknown type, or an unknown property on a multi-stream type, yields null.
     */
    internal fun flow(feature: Feature, property: String): Flow<Any?>? {
        // Property strings are matched exactly and do not always equal the member name.
        // "somatosensorySmoothFlowOfInt" reads somatosensorySmoothOfInt, and "followSmoothnessInt"
        // reads followSmoothnessOfInt. "joystickFunction" filters joystickControl down to
        // JoystickFunction values and silently drops any other emitted item.
        val flow = when (feature) {

            is LightColorFeature -> feature.lightColor
            is SlypodControlFeature -> feature.control
            is SlypodPositionFeature -> feature.position
            is SlypodRunningInfoFeature -> feature.runningInfo
            is SlypodSpeedFeature -> when (property) {
                "speed" -> feature.speed
                "accelerationSpeed" -> feature.accelerationSpeed
                "speedLimit" -> feature.speedLimit
                "variableSpeed" -> feature.variableSpeed
                else -> null
            }
            is WheelControlFeature -> when (property) {
                "wheelHabit" -> feature.wheelHabit
                "wheelControl" -> feature.wheelControl
                "wheelSensitivity" -> feature.wheelSensitivity
                else -> null
            }
            is AutoShutdownFeature -> feature.autoShutdown
            is TriggerControlFeature -> when (property) {
                "triggerOnce" -> feature.triggerOnce
                "triggerTwice" -> feature.triggerTwice
                "triggerThird" -> feature.triggerThird
                "triggerHold" -> feature.triggerHold
                else -> null
            }
            is SomatosensoryControlFeature -> when (property) {
                "somatosensoryEnable" -> feature.somatosensoryEnable
                "somatosensoryEuler" -> feature.somatosensoryEuler
                "somatosensoryControl" -> feature.somatosensoryControl
                "somatosensorySmooth" -> feature.somatosensorySmooth
                "somatosensorySmoothFlowOfInt" -> feature.somatosensorySmoothOfInt
                else -> null
            }
            is KeyDefinitionFeature -> feature.keyDefinition
            is JoystickControlFeature -> when (property) {
                "joystickHabit" -> feature.joystickHabit
                "joystickHabitOfBoolean" -> feature.joystickHabitOfBoolean
                "joystickSensitivity" -> feature.joystickSensitivity
                "joystickSensitivityOfInt" -> feature.joystickSensitivityOfInt
                "joystickFunction" -> feature.joystickControl.mapNotNull { it as? JoystickFunction }
                else -> null
            }
            is EulerFeature -> feature.euler
            is DialControlFeature -> feature.dialHabit
            is ColossusControlFeature -> when {
                // This branch tests property inside a subject-less when, which behaves the same as
                // the when(property) form used by the other branches.
                property == "colossusControl" -> feature.colossusControl
                property == "colossusTargetPoint" -> feature.colossusTargetPoint
                else -> null
            }
            is CameraFeature -> when (property) {
                "cameraType" -> feature.cameraType
                "profile" -> feature.profile
                "av" -> feature.av
                "ev" -> feature.ev
                "tv" -> feature.tv
                "iso" -> feature.iso
                "hasCamera" -> feature.hasCamera
                else -> null
            }
            is CalibrationFeature -> feature.calibrationResult
            is AutomaticAdjustmentFeature -> feature.automaticState
            is BalanceCheckFeature -> when (property) {
                "balanceCheckState" -> feature.balanceCheckState
                "balanceCheckResult" -> feature.balanceCheckResult
                else -> null
            }
            is TimeLapseFeature -> when (property) {
                "totalTime" -> feature.totalTime
                "alreadyTime" -> feature.alreadyTime
                "pathNum" -> feature.pathNum
                "euler" -> feature.euler
                "status" -> feature.status
                "tripodMode" -> feature.tripodMode
                "intervalTime" -> feature.intervalTime

                "timeLapseInfo" -> feature.timeLapseInfo
                else -> null
            }
            is TrackFeature -> when (property) {
                "trackState" -> feature.trackState
                "trackSpeed" -> feature.trackSpeed
                else -> null
            }
            is UpgradeFeature -> when (property) {
                "progress" -> feature.progress
                else -> null
            }
            is PostureFineTuningFeature -> feature.postureFineTuning
            is MotorOutputLevelFeature -> feature.motorOutputLevel
            is MotorOutputFeature -> feature.motorOutput
            is MotorFilterFeature -> feature.motorFilter
            is ManualPositionModeFeature -> when (property) {
                "manualPositionMode" -> feature.manualPositionMode
                "manualPositionState" -> feature.manualPositionState
                else -> null
            }
            is ManualPositionSensitivityFeature -> feature.manualPositionSensitivity
            is JoystickSpeedFeature -> feature.joystickSpeed
            is InceptionSpeedFeature -> feature.inceptionSpeed
            is InceptionSmoothnessFeature -> feature.inceptionSmoothness
            is HorizontalOffsetFeature -> feature.horizontalOffset
            is FollowSmoothnessFeature -> when (property) {
                "followSmoothness" -> feature.followSmoothness
                "followSmoothnessInt" -> feature.followSmoothnessOfInt
                else -> null
            }
            is FollowDeadAngleFeature -> feature.followDeadAngle
            is ControlSmoothnessFeature -> feature.controlSmoothness
            is AHRSCpkFeature -> feature.ahrsCpk
            is VersionFeature -> feature.version
            is SystemStateFeature -> feature.systemState
            is SpeedModeFeature -> feature.speedMode
            is QuickFollowFeature -> feature.quickFollow
            is InceptionFeature -> feature.inceptionMode
            is FPVFeature -> feature.fpvMode
            is FollowModeFeature -> feature.followMode
            is ErrorFeature -> feature.errorState
            is DeviceBatteryFeature -> feature.batteryInfo


            else -> null
        }

        // The branches produce flows of different element types, so the result is widened to
        // Flow<Any?>?, and typing is left to the register callback.
        return flow

    }

    /**
     * 反注册指定
     */
    fun unregister(key: String) {
        // The size is logged before and after removal, so the logs show whether the key was
        // actually present.
        Log.i("BleRegister", "unregister >>> key:$key, remove前 map:${mapJob.size}")

        // For an unknown key the safe call does nothing. Cancellation is cooperative, so the
        // collecting coroutine stops at its next suspension point rather than instantly.
        mapJob[key]?.cancel()
        // Removing the entry is what lets register accept this key again. Without this step a
        // later register for the same key would return early.
        mapJob.remove(key)

        Log.i("BleRegister", "unregister >>> remove后 map:${mapJob.size}")
    }

    /**
     * 全部反注册
     */
    fun unregisterAll() {
        // Every stored Job is cancelled first, including ones that already finished, where cancel
        // has no effect.
        mapJob.forEach {
            it.value.cancel()
        }
        // Clearing after the loop leaves the map empty, so every key can be registered again.
        mapJob.clear()
    }

}
