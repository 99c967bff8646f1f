/*
 * Turns a Bluetooth device whose handshake has finished into a set of feature objects, then routes
 * incoming frames to them. When the handshake completes, onHandshakeCompleted builds the feature
 * list in one of two ways. For the boot program it adds a single upgrade feature, chosen by codec
 * type. For the normal program it adds a product-specific list whose members all share one command
 * object from buildCmd. It then attaches each feature, publishes the completed state, replays any
 * bytes cached during the handshake and announces the device. After that every frame goes to each
 * feature in list order, and clear() detaches and drops them all.
 */
package com.jalrilio.blue.device

import android.bluetooth.BluetoothDevice
import android.util.Log

import com.jalrilio.blue.Product
import com.jalrilio.blue.Program
import com.jalrilio.blue.ProviderImp
import com.jalrilio.blue.codec.all.M21Codec
import com.jalrilio.blue.codec.all.MC4Codec
import com.jalrilio.blue.codec.all.McpCodec
import com.jalrilio.blue.codec.all.PastGCPCodec
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.feature.BaseFeature
import com.jalrilio.blue.feature.cmd.Cmd
import com.jalrilio.blue.feature.cmd.CmdM13
import com.jalrilio.blue.feature.cmd.CmdM16
import com.jalrilio.blue.feature.cmd.CmdM17
import com.jalrilio.blue.feature.cmd.CmdM21
import com.jalrilio.blue.feature.cmd.CmdMC0
import com.jalrilio.blue.feature.cmd.CmdMC1
import com.jalrilio.blue.feature.cmd.CmdMC2
import com.jalrilio.blue.feature.cmd.CmdMC3
import com.jalrilio.blue.feature.cmd.CmdMC4
import com.jalrilio.blue.feature.cmd.CmdMU
import com.jalrilio.blue.feature.function.BalanceCheckFeatureImpl
import com.jalrilio.blue.feature.function.CalibrationFeatureImpl
import com.jalrilio.blue.feature.function.DialControlFeatureImpl
import com.jalrilio.blue.feature.function.EulerFeatureImpl
import com.jalrilio.blue.feature.function.KeyDefinitionFeatureImpl
import com.jalrilio.blue.feature.function.M10CalibrationFeatureImpl
import com.jalrilio.blue.feature.function.M10ParameterOperationFeatureImpl
import com.jalrilio.blue.feature.function.M10TimeLapseFeatureImpl
import com.jalrilio.blue.feature.function.M10TrackFeatureImpl
import com.jalrilio.blue.feature.function.M11KeyDefinitionFeatureImpl
import com.jalrilio.blue.feature.function.M11MagicFeatureImpl
import com.jalrilio.blue.feature.function.M11TimeLapseFeatureImpl
import com.jalrilio.blue.feature.function.M11TrackFeatureImpl
import com.jalrilio.blue.feature.function.M13AutomaticAdjustmentFeatureImpl
import com.jalrilio.blue.feature.function.M13CameraFeatureImpl
import com.jalrilio.blue.feature.function.M13KeyDefinitionFeatureImpl
import com.jalrilio.blue.feature.function.M13ParameterOperationFeatureImpl
import com.jalrilio.blue.feature.function.M13SomatosensoryControlImpl
import com.jalrilio.blue.feature.function.M13TimeLapseFeatureImpl
import com.jalrilio.blue.feature.function.M13TrackFeatureImpl
import com.jalrilio.blue.feature.function.M16KeyDefinitionFeatureImpl
import com.jalrilio.blue.feature.function.M16MagicFeatureImpl
import com.jalrilio.blue.feature.function.M16TimeLapseFeatureImpl
import com.jalrilio.blue.feature.function.M16TrackFeatureImpl
import com.jalrilio.blue.feature.function.M17KeyDefinitionFeatureImpl
import com.jalrilio.blue.feature.function.M17MagicFeatureImpl
import com.jalrilio.blue.feature.function.M21AutomaticAdjustmentFeatureImpl
import com.jalrilio.blue.feature.function.M21CameraFeatureImpl
import com.jalrilio.blue.feature.function.M21ColossusControlFeatureImpl
import com.jalrilio.blue.feature.function.M21EulerFeatureImpl
import com.jalrilio.blue.feature.function.M21JoystickControlFeatureImpl
import com.jalrilio.blue.feature.function.M21SomatosensoryControlImpl
import com.jalrilio.blue.feature.function.M21TargetSpeedFeatureImpl
import com.jalrilio.blue.feature.function.M21TimeLapseFeatureImpl
import com.jalrilio.blue.feature.function.M21TrackFeatureImpl
import com.jalrilio.blue.feature.function.MC0AutomaticAdjustmentFeatureImpl
import com.jalrilio.blue.feature.function.MC0CalibrationFeatureImpl
import com.jalrilio.blue.feature.function.MC0CameraFeatureImpl
import com.jalrilio.blue.feature.function.MC0JoystickControlFeatureImpl
import com.jalrilio.blue.feature.function.MC0ParameterOperationFeatureImpl
import com.jalrilio.blue.feature.function.MC0SomatosensoryControlImpl
import com.jalrilio.blue.feature.function.MC0TargetSpeedFeatureImpl
import com.jalrilio.blue.feature.function.MC0TimeLapseFeatureImpl
import com.jalrilio.blue.feature.function.MC12019TimeLapseFeatureImpl
import com.jalrilio.blue.feature.function.MC1AutomaticAdjustmentFeatureImpl
import com.jalrilio.blue.feature.function.MC1CameraFeatureImpl
import com.jalrilio.blue.feature.function.MC1JoystickControlFeatureImpl
import com.jalrilio.blue.feature.function.MC1ParameterOperationFeatureImpl
import com.jalrilio.blue.feature.function.MC1TimeLapseFeatureImpl
import com.jalrilio.blue.feature.function.MC1TriggerControlFeatureImpl
import com.jalrilio.blue.feature.function.MC1V2019AutomaticAdjustmentFeatureImpl
import com.jalrilio.blue.feature.function.MC1V2019CameraFeatureImpl
import com.jalrilio.blue.feature.function.MC1V2019JoystickControlFeatureImpl
import com.jalrilio.blue.feature.function.MC1V2019ParameterOperationFeatureImpl
import com.jalrilio.blue.feature.function.MC1V2019SomatosensoryControlImpl
import com.jalrilio.blue.feature.function.MC1V2019TrackFeatureImpl
import com.jalrilio.blue.feature.function.MC1WheelControlFeatureImpl
import com.jalrilio.blue.feature.function.MC2AutomaticAdjustmentFeatureImpl
import com.jalrilio.blue.feature.function.MC2CameraFeatureImpl
import com.jalrilio.blue.feature.function.MC2ColossusControlFeatureImpl
import com.jalrilio.blue.feature.function.MC2JoystickControlFeatureImpl
import com.jalrilio.blue.feature.function.MC2ParameterOperationFeatureImpl
import com.jalrilio.blue.feature.function.MC2SomatosensoryControlImpl
import com.jalrilio.blue.feature.function.MC2TimeLapseFeatureImpl
import com.jalrilio.blue.feature.function.MC2TrackFeatureImpl
import com.jalrilio.blue.feature.function.MC2TriggerControlFeatureImpl
import com.jalrilio.blue.feature.function.MC3CameraFeatureImpl
import com.jalrilio.blue.feature.function.MC4AutomaticAdjustmentFeatureImpl
import com.jalrilio.blue.feature.function.MC4CalibrationFeatureImpl
import com.jalrilio.blue.feature.function.MC4CameraFeatureImpl
import com.jalrilio.blue.feature.function.MC4ColossusControlFeatureImpl
import com.jalrilio.blue.feature.function.MC4EulerFeatureImpl
import com.jalrilio.blue.feature.function.MC4JoystickControlFeatureImpl
import com.jalrilio.blue.feature.function.MC4ParameterOperationFeatureImpl
import com.jalrilio.blue.feature.function.MC4SomatosensoryControlImpl
import com.jalrilio.blue.feature.function.MC4TargetSpeedFeatureImpl
import com.jalrilio.blue.feature.function.MC4TimeLapseFeatureImpl
import com.jalrilio.blue.feature.function.MU0CalibrationFeatureImpl
import com.jalrilio.blue.feature.function.MU0CameraFeatureImpl
import com.jalrilio.blue.feature.function.MU1CalibrationFeatureImpl
import com.jalrilio.blue.feature.function.MU1CameraFeatureImpl
import com.jalrilio.blue.feature.function.TargetSpeedFeatureImpl
import com.jalrilio.blue.feature.function.TriggerControlFeatureImpl
import com.jalrilio.blue.feature.function.WheelControlFeatureImpl
import com.jalrilio.blue.feature.function.slypod.MU0ControlFeatureImpl
import com.jalrilio.blue.feature.function.slypod.MU0GradientStepControlFeatureImpl
import com.jalrilio.blue.feature.function.slypod.MU0PositionFeatureImpl
import com.jalrilio.blue.feature.function.slypod.MU0RunningInfoFeatureImpl
import com.jalrilio.blue.feature.function.slypod.MU0SegmentationControlFeatureImpl
import com.jalrilio.blue.feature.function.slypod.MU0SpeedFeatureImpl
import com.jalrilio.blue.feature.function.slypod.MU0StepControlFeatureImpl
import com.jalrilio.blue.feature.function.slypod.MU1ControlFeatureImpl
import com.jalrilio.blue.feature.function.slypod.MU1GradientStepControlFeatureImpl
import com.jalrilio.blue.feature.function.slypod.MU1PositionFeatureImpl
import com.jalrilio.blue.feature.function.slypod.MU1RunningInfoFeatureImpl
import com.jalrilio.blue.feature.function.slypod.MU1SegmentationControlFeatureImpl
import com.jalrilio.blue.feature.function.slypod.MU1SpeedFeatureImpl
import com.jalrilio.blue.feature.function.slypod.MU1StepControlFeatureImpl
import com.jalrilio.blue.feature.setting.M10AHRSCpkFeatureImpl
import com.jalrilio.blue.feature.setting.M10ControlSmoothnessFeatureImpl
import com.jalrilio.blue.feature.setting.M10FollowDeadAngleFeatureImpl
import com.jalrilio.blue.feature.setting.M10FollowSmoothnessFeatureImpl
import com.jalrilio.blue.feature.setting.M10InceptionSmoothnessImpl
import com.jalrilio.blue.feature.setting.M10InceptionSpeedImpl
import com.jalrilio.blue.feature.setting.M10ManualPositionModeFeatureImpl
import com.jalrilio.blue.feature.setting.M10ManualPositionSensitivityFeatureImpl
import com.jalrilio.blue.feature.setting.M10MotorOutputFeatureImpl
import com.jalrilio.blue.feature.setting.M13ManualPositionModeFeatureImpl
import com.jalrilio.blue.feature.setting.M13MotorOutputFeatureImpl
import com.jalrilio.blue.feature.setting.M16AHRSCpkFeatureImpl
import com.jalrilio.blue.feature.setting.M16JoystickSpeedFeatureImpl
import com.jalrilio.blue.feature.setting.M21FollowSmoothnessFeatureImpl
import com.jalrilio.blue.feature.setting.M21HorizontalOffsetFeatureImpl
import com.jalrilio.blue.feature.setting.M21ManualPositionModeFeatureImpl
import com.jalrilio.blue.feature.setting.M21MotorOutputFeatureImpl
import com.jalrilio.blue.feature.setting.MC0FollowDeadAngleFeatureImpl
import com.jalrilio.blue.feature.setting.MC0FollowSmoothnessFeatureImpl
import com.jalrilio.blue.feature.setting.MC0ManualPositionModeFeatureImpl
import com.jalrilio.blue.feature.setting.MC0ManualPositionSensitivityFeatureImpl
import com.jalrilio.blue.feature.setting.MC0MotorOutputFeatureImpl
import com.jalrilio.blue.feature.setting.MC1AHRSCpkFeatureImpl
import com.jalrilio.blue.feature.setting.MC1FollowDeadAngleFeatureImpl
import com.jalrilio.blue.feature.setting.MC1FollowSmoothnessFeatureImpl
import com.jalrilio.blue.feature.setting.MC1InceptionSmoothnessImpl
import com.jalrilio.blue.feature.setting.MC1InceptionSpeedImpl
import com.jalrilio.blue.feature.setting.MC1ManualPositionModeFeatureImpl
import com.jalrilio.blue.feature.setting.MC1ManualPositionSensitivityFeatureImpl
import com.jalrilio.blue.feature.setting.MC1MotorFilterFeatureImpl
import com.jalrilio.blue.feature.setting.MC1MotorOutputLevelFeatureImpl
import com.jalrilio.blue.feature.setting.MC1V2019FollowDeadAngleFeatureImpl
import com.jalrilio.blue.feature.setting.MC1V2019FollowSmoothnessFeatureImpl
import com.jalrilio.blue.feature.setting.MC1V2019InceptionSpeedImpl
import com.jalrilio.blue.feature.setting.MC1V2019ManualPositionModeFeatureImpl
import com.jalrilio.blue.feature.setting.MC1V2019MotorOutputLevelFeatureImpl
import com.jalrilio.blue.feature.setting.MC1V2019PostureFineTuningFeatureImpl
import com.jalrilio.blue.feature.setting.MC2FollowDeadAngleFeatureImpl
import com.jalrilio.blue.feature.setting.MC2FollowSmoothnessFeatureImpl
import com.jalrilio.blue.feature.setting.MC2InceptionSpeedImpl
import com.jalrilio.blue.feature.setting.MC2ManualPositionModeFeatureImpl
import com.jalrilio.blue.feature.setting.MC2MotorFilterFeatureImpl
import com.jalrilio.blue.feature.setting.MC2MotorOutputLevelFeatureImpl
import com.jalrilio.blue.feature.setting.MC2PostureFineTuningFeatureImpl
import com.jalrilio.blue.feature.setting.MC4FollowSmoothnessFeatureImpl
import com.jalrilio.blue.feature.setting.MC4HorizontalOffsetFeatureImpl
import com.jalrilio.blue.feature.setting.MC4MotorOutputFeatureImpl
import com.jalrilio.blue.feature.setting.MU0LightColorFeatureFeatureImpl
import com.jalrilio.blue.feature.setting.MU1AutoShutdownFeatureImpl
import com.jalrilio.blue.feature.setting.MU1LightColorFeatureFeatureImpl
import com.jalrilio.blue.feature.setting.MotorOutputFeatureImpl
import com.jalrilio.blue.feature.system.ErrorFeatureImpl
import com.jalrilio.blue.feature.system.HeartFeatureImpl
import com.jalrilio.blue.feature.system.M10DeviceBatteryFeatureImpl
import com.jalrilio.blue.feature.system.M10FollowModeFeatureImpl
import com.jalrilio.blue.feature.system.M10SystemStateFeatureImpl
import com.jalrilio.blue.feature.system.M11DeviceBatteryFeatureImpl
import com.jalrilio.blue.feature.system.M11SystemStateFeatureImpl
import com.jalrilio.blue.feature.system.M13DeviceBatteryFeatureImpl
import com.jalrilio.blue.feature.system.M13SystemStateFeatureImpl
import com.jalrilio.blue.feature.system.M16DeviceBatteryFeatureImpl
import com.jalrilio.blue.feature.system.M16FollowModeFeatureImpl
import com.jalrilio.blue.feature.system.M16SpeedModeFeatureImpl
import com.jalrilio.blue.feature.system.M16SystemStateFeatureImpl
import com.jalrilio.blue.feature.system.M17DeviceBatteryFeatureImpl
import com.jalrilio.blue.feature.system.M17FollowModeFeatureImpl
import com.jalrilio.blue.feature.system.M17HeartFeatureImpl
import com.jalrilio.blue.feature.system.M17SystemStateFeatureImpl
import com.jalrilio.blue.feature.system.M21DeviceBatteryFeatureImpl
import com.jalrilio.blue.feature.system.M21FollowModeFeatureImpl
import com.jalrilio.blue.feature.system.M21InceptionFeatureImpl
import com.jalrilio.blue.feature.system.M21QuickFollowFeatureImpl
import com.jalrilio.blue.feature.system.M21SpeedModeFeatureImpl
import com.jalrilio.blue.feature.system.M21SystemStateFeatureImpl
import com.jalrilio.blue.feature.system.MC0DeviceBatteryFeatureImpl
import com.jalrilio.blue.feature.system.MC0FollowModeFeatureImpl
import com.jalrilio.blue.feature.system.MC0SystemStateFeatureImpl
import com.jalrilio.blue.feature.system.MC0VersionFeatureImpl
import com.jalrilio.blue.feature.system.MC1DeviceBatteryFeatureImpl
import com.jalrilio.blue.feature.system.MC1FollowModeFeatureImpl
import com.jalrilio.blue.feature.system.MC1SystemStateFeatureImpl
import com.jalrilio.blue.feature.system.MC1V2019DeviceBatteryFeatureImpl
import com.jalrilio.blue.feature.system.MC1V2019FPVFeatureImpl
import com.jalrilio.blue.feature.system.MC1V2019FollowModeFeatureImpl
import com.jalrilio.blue.feature.system.MC1V2019InceptionFeatureImpl
import com.jalrilio.blue.feature.system.MC1V2019QuickFollowFeatureImpl
import com.jalrilio.blue.feature.system.MC1V2019SystemStateFeatureImpl
import com.jalrilio.blue.feature.system.MC2DeviceBatteryFeatureImpl
import com.jalrilio.blue.feature.system.MC2FPVFeatureImpl
import com.jalrilio.blue.feature.system.MC2FollowModeFeatureImpl
import com.jalrilio.blue.feature.system.MC2InceptionFeatureImpl
import com.jalrilio.blue.feature.system.MC2QuickFollowFeatureImpl
import com.jalrilio.blue.feature.system.MC2SystemStateFeatureImpl
import com.jalrilio.blue.feature.system.MC4DeviceBatteryFeatureImpl
import com.jalrilio.blue.feature.system.MC4FollowModeFeatureImpl
import com.jalrilio.blue.feature.system.MC4InceptionFeatureImpl
import com.jalrilio.blue.feature.system.MC4SystemStateFeatureImpl
import com.jalrilio.blue.feature.system.MU0DeviceBatteryFeatureImpl
import com.jalrilio.blue.feature.system.MU0HeartFeatureImpl
import com.jalrilio.blue.feature.system.MU0SystemStateFeatureImpl
import com.jalrilio.blue.feature.system.MU1DeviceBatteryFeatureImpl
import com.jalrilio.blue.feature.system.MU1HeartFeatureImpl
import com.jalrilio.blue.feature.system.MU1SystemStateFeatureImpl
import com.jalrilio.blue.feature.system.UUIDFeatureImpl
import com.jalrilio.blue.feature.system.VersionFeatureImpl
import com.jalrilio.blue.feature.upgrade.M21UpgradeFeature
import com.jalrilio.blue.feature.upgrade.MC4UpgradeFeature
import com.jalrilio.blue.feature.upgrade.MUUpgradeFeature
import com.jalrilio.blue.feature.upgrade.McpUpgradeFeature
import com.jalrilio.blue.feature.upgrade.McpV2UpgradeFeature
import com.jalrilio.blue.feature.upgrade.PastGcpUpgradeFeature

import java.util.LinkedList

import kotlinx.coroutines.withContext

/**
 * Extends HandshakeDevice and overrides only the feature list, clear(), the handshake-completed
 * hook, frame delivery and toString. Every feature is built with this device as its first
 * constructor argument, so the features hold a reference back to the device that owns them.
 */
class FeatureDevice(device: BluetoothDevice) : HandshakeDevice(device) {
    /**
     * The list is created on first access and then kept for the object's lifetime; only its
     * contents are replaced. Order matters: onAttached, onFrameAvailable and onDeAttached all walk
     * it front to back, so a feature added earlier in a builder sees each frame before the ones
     * added after it.
     */
    override val features: LinkedList<BaseFeature> by lazy { LinkedList() }

    /**
     * Runs the base teardown first, then calls onDeAttached on each feature in list order, and
     * only then empties the list. Within this method each feature therefore gets one detach call
     * before it is dropped. On an empty list the loop does nothing and only the base teardown
     * takes effect.
     */
    override fun clear() {
        super.clear()
        for (feature in features) {
            feature.onDeAttached()
        }
        // The list is emptied after the loop, not during it, because removing entries while
        // iterating a LinkedList with a for loop would throw ConcurrentModificationException.
        features.clear()
    }

    /**
     * Maps the product to its command class, and several products share one class. For example,
     * MC1_2019 and MC3 both get CmdMC3, while M10, M10B, M11 and M11B get the plain Cmd, as does
     * any product not listed.
     */
    private fun buildCmd(): Cmd = when (product) {
        Product.M10, Product.M10B,
        Product.M11, Product.M11B -> Cmd()
        // All three M13 variants use CmdM13, and the same three values select buildFeatureOfM13
        // below.
        Product.M13, Product.M13B, Product.M13S -> CmdM13()
        Product.M16, Product.M16S -> CmdM16()
        Product.M17, Product.M17ST -> CmdM17()
        Product.M21 -> CmdM21()
        Product.MC1 -> CmdMC1()
        // MC1_2019 uses the MC3 command class rather than CmdMC1; only MC1 itself gets CmdMC1.
        Product.MC1_2019, Product.MC3 -> CmdMC3()
        Product.MC2, Product.MC2B -> CmdMC2()
        Product.MC4 -> CmdMC4()
        Product.MC0 -> CmdMC0()
        // MU0, MU0_L and MU1 share CmdMU even though they go to different feature builders (MU0
        // and MU0_L to one, MU1 to another).
        Product.MU0, Product.MU0_L,
        Product.MU1 -> CmdMU()
        else -> Cmd()
    }

    /**
     * Creates one command object and passes that same instance to every feature of the product, so
     * all features of a device share it. The product groups match those in buildCmd, with one
     * difference: MC1_2019 and MC3 go to separate builders although both get CmdMC3. A product
     * with no branch leaves the list empty, and the log line then reports features:0.
     */
    private fun buildNormalFeature() {
        // A new command object is built on every call, so a repeated handshake gives the rebuilt
        // features a fresh instance rather than the previous one.
        val cmd = buildCmd()
        when (product) {
            Product.M10, Product.M10B -> {
                buildFeatureOfM10(cmd)
            }
            Product.M11, Product.M11B -> {
                buildFeatureOfM11(cmd)
            }
            Product.M13, Product.M13B, Product.M13S -> {
                buildFeatureOfM13(cmd)
            }
            Product.M16, Product.M16S -> {
                buildFeatureOfM16(cmd)
            }
            Product.M17, Product.M17ST -> {
                buildFeatureOfM17(cmd)
            }
            // MC3 and MC1_2019 have separate branches because their builders differ in one entry,
            // the camera feature.
            Product.MC3 -> {
                buildFeatureOfMC3(cmd)
            }
            Product.MC1_2019 -> {
                buildFeatureOfMC12019(cmd)
            }
            Product.MC1 -> {
                buildFeatureOfMC1(cmd)
            }
            Product.MC2, Product.MC2B -> {
                buildFeatureOfMC2(cmd)
            }
            Product.MC4 -> {
                buildFeatureOfMC4(cmd)
            }
            Product.MU0, Product.MU0_L -> {
                buildFeatureOfMU0(cmd)
            }
            Product.MU1 -> {
                buildFeatureOfMU1(cmd)
            }
            Product.M21 -> {
                buildFeatureOfM21(cmd)
            }
            Product.MC0 -> {
                buildFeatureOfMC0(cmd)
            }
            else -> {
            }
        }
        // This is logged at info level on every call, whereas the warning in onHandshakeCompleted
        // is gated by ProviderImp.allowDebugLog. The size shows how many features the branch
        // added, for example 17 for an M10.
        Log.i("FeatureDevice", "buildNormalFeature >>> cmd:$cmd, product:$product, features:${features.size}")
    }

    /**
     * Adds seventeen features, all of them MC0-specific classes. This is the only builder that
     * uses MC0VersionFeatureImpl in place of the shared VersionFeatureImpl. The list contains no
     * upgrade feature.
     */
    private fun buildFeatureOfMC0(cmd: Cmd) {
        features.add(MC0DeviceBatteryFeatureImpl(this, cmd))
        features.add(MC0VersionFeatureImpl(this, cmd))
        features.add(MC0CameraFeatureImpl(this, cmd))
        features.add(MC0MotorOutputFeatureImpl(this, cmd))
        features.add(MC0FollowModeFeatureImpl(this, cmd))
        features.add(MC0FollowSmoothnessFeatureImpl(this, cmd))
        features.add(MC0FollowDeadAngleFeatureImpl(this, cmd))
        features.add(MC0JoystickControlFeatureImpl(this, cmd))
        features.add(MC0SomatosensoryControlImpl(this, cmd))
        features.add(MC0ManualPositionModeFeatureImpl(this, cmd))
        features.add(MC0ManualPositionSensitivityFeatureImpl(this, cmd))
        features.add(MC0CalibrationFeatureImpl(this, cmd))
        features.add(MC0SystemStateFeatureImpl(this, cmd))
        features.add(MC0AutomaticAdjustmentFeatureImpl(this, cmd))
        features.add(MC0TargetSpeedFeatureImpl(this, cmd))
        features.add(MC0TimeLapseFeatureImpl(this, cmd))
        features.add(MC0ParameterOperationFeatureImpl(this, cmd))
    }

    /**
     * Adds twenty-one features. The last, M21UpgradeFeature, takes only the device and no command
     * object. It is the same class that buildBootFeature adds for an M21Codec, so an M21 in the
     * normal program also carries an upgrade handler.
     */
    private fun buildFeatureOfM21(cmd: Cmd) {
        features.add(M21SystemStateFeatureImpl(this, cmd))
        // ErrorFeatureImpl is a shared class that also appears in both MU builders; here it is the
        // second entry, right after the system-state feature.
        features.add(ErrorFeatureImpl(this, cmd))
        features.add(M21DeviceBatteryFeatureImpl(this, cmd))
        features.add(M21FollowSmoothnessFeatureImpl(this, cmd))
        features.add(M21FollowModeFeatureImpl(this, cmd))
        features.add(M21JoystickControlFeatureImpl(this, cmd))
        features.add(M21HorizontalOffsetFeatureImpl(this, cmd))
        features.add(M21CameraFeatureImpl(this, cmd))
        features.add(M21QuickFollowFeatureImpl(this, cmd))
        features.add(M21AutomaticAdjustmentFeatureImpl(this, cmd))
        features.add(M21ManualPositionModeFeatureImpl(this, cmd))
        features.add(M21MotorOutputFeatureImpl(this, cmd))
        features.add(M21InceptionFeatureImpl(this, cmd))
        features.add(M21TimeLapseFeatureImpl(this, cmd))
        features.add(M21SomatosensoryControlImpl(this, cmd))
        features.add(M21TargetSpeedFeatureImpl(this, cmd))
        features.add(M21SpeedModeFeatureImpl(this, cmd))
        features.add(M21TrackFeatureImpl(this, cmd))
        features.add(M21ColossusControlFeatureImpl(this, cmd))
        features.add(M21EulerFeatureImpl(this, cmd))
        features.add(M21UpgradeFeature(this))
    }

    /**
     * Adds nineteen features and is used only for MC4, with CmdMC4. It uses the shared
     * HeartFeatureImpl, whereas the M17 and MU builders use product-specific heart classes.
     */
    private fun buildFeatureOfMC4(cmd: Cmd) {
        features.add(MC4MotorOutputFeatureImpl(this, cmd))
        features.add(MC4FollowModeFeatureImpl(this, cmd))
        features.add(MC4FollowSmoothnessFeatureImpl(this, cmd))
        features.add(MC4JoystickControlFeatureImpl(this, cmd))
        features.add(MC4HorizontalOffsetFeatureImpl(this, cmd))
        features.add(MC4DeviceBatteryFeatureImpl(this, cmd))
        features.add(MC4CameraFeatureImpl(this, cmd))
        features.add(MC4CalibrationFeatureImpl(this, cmd))
        features.add(MC4AutomaticAdjustmentFeatureImpl(this, cmd))
        features.add(MC4SystemStateFeatureImpl(this, cmd))
        features.add(MC4ColossusControlFeatureImpl(this, cmd))
        features.add(MC4InceptionFeatureImpl(this, cmd))
        features.add(MC4SomatosensoryControlImpl(this, cmd))
        features.add(HeartFeatureImpl(this, cmd))
        features.add(MC4ParameterOperationFeatureImpl(this, cmd))
        features.add(MC4TimeLapseFeatureImpl(this, cmd))
        // The upgrade feature sits near the end of the list rather than last, so
        // MC4TargetSpeedFeatureImpl and MC4EulerFeatureImpl are attached after it and see each
        // frame after it.
        features.add(MC4UpgradeFeature(this))
        features.add(MC4TargetSpeedFeatureImpl(this, cmd))
        features.add(MC4EulerFeatureImpl(this, cmd))
    }

    /**
     * Adds seventeen features for MU1 alone. Compared with the MU0 list it adds
     * MU1AutoShutdownFeatureImpl, and it places the upgrade feature before the camera feature
     * rather than after it.
     */
    private fun buildFeatureOfMU1(cmd: Cmd) {
        features.add(ErrorFeatureImpl(this, cmd))
        features.add(VersionFeatureImpl(this, cmd))
        features.add(MU1DeviceBatteryFeatureImpl(this, cmd))
        features.add(MU1LightColorFeatureFeatureImpl(this, cmd))
        features.add(MU1SpeedFeatureImpl(this, cmd))
        features.add(MU1ControlFeatureImpl(this, cmd))
        features.add(MU1PositionFeatureImpl(this, cmd))
        features.add(MU1RunningInfoFeatureImpl(this, cmd))
        features.add(MU1CalibrationFeatureImpl(this, cmd))
        features.add(MU1SystemStateFeatureImpl(this, cmd))
        features.add(MU1SegmentationControlFeatureImpl(this, cmd))
        features.add(MU1StepControlFeatureImpl(this, cmd))
        features.add(MU1GradientStepControlFeatureImpl(this, cmd))
        features.add(MU1HeartFeatureImpl(this, cmd))
        // MUUpgradeFeature is the same class that buildBootFeature adds for MU products on an
        // McpCodec.
        features.add(MUUpgradeFeature(this))
        features.add(MU1AutoShutdownFeatureImpl(this, cmd))
        features.add(MU1CameraFeatureImpl(this, cmd))
    }

    /**
     * Adds sixteen features, shared by MU0 and MU0_L with CmdMU. The shared ErrorFeatureImpl and
     * VersionFeatureImpl come first, and the upgrade feature is last.
     */
    private fun buildFeatureOfMU0(cmd: Cmd) {
        features.add(ErrorFeatureImpl(this, cmd))
        features.add(VersionFeatureImpl(this, cmd))
        features.add(MU0DeviceBatteryFeatureImpl(this, cmd))
        features.add(MU0LightColorFeatureFeatureImpl(this, cmd))
        features.add(MU0SpeedFeatureImpl(this, cmd))
        features.add(MU0ControlFeatureImpl(this, cmd))
        features.add(MU0PositionFeatureImpl(this, cmd))
        features.add(MU0RunningInfoFeatureImpl(this, cmd))
        features.add(MU0CalibrationFeatureImpl(this, cmd))
        features.add(MU0SystemStateFeatureImpl(this, cmd))
        features.add(MU0SegmentationControlFeatureImpl(this, cmd))
        features.add(MU0StepControlFeatureImpl(this, cmd))
        features.add(MU0GradientStepControlFeatureImpl(this, cmd))
        features.add(MU0HeartFeatureImpl(this, cmd))
        features.add(MU0CameraFeatureImpl(this, cmd))
        features.add(MUUpgradeFeature(this))
    }

    /**
     * Adds thirty features for MC2 and MC2B with CmdMC2. It reuses the shared motor output, wheel,
     * dial, Euler, balance check, calibration, version and target speed classes that the MC1_2019
     * and MC3 lists also use. For trigger, track, colossus, quick follow, FPV and inception it
     * uses MC2-specific classes.
     */
    private fun buildFeatureOfMC2(cmd: Cmd) {
        features.add(MotorOutputFeatureImpl(this, cmd))
        features.add(MC2MotorOutputLevelFeatureImpl(this, cmd))
        features.add(MC2PostureFineTuningFeatureImpl(this, cmd))
        features.add(MC2FollowModeFeatureImpl(this, cmd))
        features.add(MC2FollowDeadAngleFeatureImpl(this, cmd))
        features.add(MC2FollowSmoothnessFeatureImpl(this, cmd))
        features.add(MC2InceptionSpeedImpl(this, cmd))
        features.add(MC2MotorFilterFeatureImpl(this, cmd))
        features.add(MC2ManualPositionModeFeatureImpl(this, cmd))
        features.add(MC2JoystickControlFeatureImpl(this, cmd))
        // WheelControlFeatureImpl is the shared wheel class, but the trigger control on the next
        // line is MC2's own.
        features.add(WheelControlFeatureImpl(this, cmd))
        features.add(MC2TriggerControlFeatureImpl(this, cmd))
        features.add(DialControlFeatureImpl(this, cmd))
        features.add(MC2ParameterOperationFeatureImpl(this, cmd))
        features.add(MC2SomatosensoryControlImpl(this, cmd))
        features.add(MC2SystemStateFeatureImpl(this, cmd))
        features.add(MC2AutomaticAdjustmentFeatureImpl(this, cmd))
        features.add(MC2DeviceBatteryFeatureImpl(this, cmd))
        features.add(EulerFeatureImpl(this, cmd))
        features.add(MC2CameraFeatureImpl(this, cmd))
        features.add(BalanceCheckFeatureImpl(this, cmd))
        features.add(CalibrationFeatureImpl(this, cmd))
        features.add(VersionFeatureImpl(this, cmd))
        features.add(MC2QuickFollowFeatureImpl(this, cmd))
        features.add(MC2FPVFeatureImpl(this, cmd))
        features.add(MC2InceptionFeatureImpl(this, cmd))
        features.add(MC2TrackFeatureImpl(this, cmd))
        features.add(MC2ColossusControlFeatureImpl(this, cmd))
        features.add(MC2TimeLapseFeatureImpl(this, cmd))
        features.add(TargetSpeedFeatureImpl(this, cmd))
    }

    /**
     * Adds twenty-six features for MC1 with CmdMC1. Unlike the MC1_2019 and MC3 lists it uses
     * MC1WheelControlFeatureImpl and MC1TriggerControlFeatureImpl rather than the shared wheel and
     * trigger classes. It also includes MC1AHRSCpkFeatureImpl and MC1InceptionSmoothnessImpl,
     * which neither of those lists contains.
     */
    private fun buildFeatureOfMC1(cmd: Cmd) {
        features.add(MC1SystemStateFeatureImpl(this, cmd))
        features.add(MC1AutomaticAdjustmentFeatureImpl(this, cmd))
        features.add(MC1ParameterOperationFeatureImpl(this, cmd))
        features.add(MotorOutputFeatureImpl(this, cmd))
        features.add(MC1MotorOutputLevelFeatureImpl(this, cmd))
        features.add(MC1FollowModeFeatureImpl(this, cmd))
        features.add(MC1FollowDeadAngleFeatureImpl(this, cmd))
        features.add(MC1FollowSmoothnessFeatureImpl(this, cmd))
        features.add(MC1AHRSCpkFeatureImpl(this, cmd))
        features.add(MC1InceptionSpeedImpl(this, cmd))
        features.add(MC1InceptionSmoothnessImpl(this, cmd))
        features.add(MC1MotorFilterFeatureImpl(this, cmd))
        features.add(MC1ManualPositionModeFeatureImpl(this, cmd))
        features.add(MC1ManualPositionSensitivityFeatureImpl(this, cmd))
        features.add(MC1JoystickControlFeatureImpl(this, cmd))
        features.add(MC1WheelControlFeatureImpl(this, cmd))
        features.add(MC1TriggerControlFeatureImpl(this, cmd))
        features.add(DialControlFeatureImpl(this, cmd))
        features.add(MC1DeviceBatteryFeatureImpl(this, cmd))
        features.add(EulerFeatureImpl(this, cmd))
        features.add(MC1CameraFeatureImpl(this, cmd))
        features.add(BalanceCheckFeatureImpl(this, cmd))
        features.add(CalibrationFeatureImpl(this, cmd))
        features.add(VersionFeatureImpl(this, cmd))
        features.add(MC1TimeLapseFeatureImpl(this, cmd))
        features.add(TargetSpeedFeatureImpl(this, cmd))
    }

    /**
     * Adds twenty-nine features for MC1_2019. Most are MC1V2019 classes, mixed with the shared
     * motor output, wheel, trigger, dial, Euler, balance check, calibration, version and target
     * speed features. The list matches buildFeatureOfMC3 entry for entry except for the camera
     * class.
     */
    private fun buildFeatureOfMC12019(cmd: Cmd) {
        features.add(MotorOutputFeatureImpl(this, cmd))
        features.add(MC1V2019MotorOutputLevelFeatureImpl(this, cmd))
        features.add(MC1V2019PostureFineTuningFeatureImpl(this, cmd))
        features.add(MC1V2019FollowModeFeatureImpl(this, cmd))
        features.add(MC1V2019FollowDeadAngleFeatureImpl(this, cmd))
        features.add(MC1V2019FollowSmoothnessFeatureImpl(this, cmd))
        features.add(MC1V2019InceptionSpeedImpl(this, cmd))
        // The motor filter here is the MC1 class, not a 2019 variant; the MC3 list reuses it in
        // the same position.
        features.add(MC1MotorFilterFeatureImpl(this, cmd))
        features.add(MC1V2019ManualPositionModeFeatureImpl(this, cmd))
        features.add(MC1V2019JoystickControlFeatureImpl(this, cmd))
        features.add(WheelControlFeatureImpl(this, cmd))
        features.add(TriggerControlFeatureImpl(this, cmd))
        features.add(DialControlFeatureImpl(this, cmd))
        features.add(MC1V2019ParameterOperationFeatureImpl(this, cmd))
        features.add(MC1V2019SomatosensoryControlImpl(this, cmd))
        features.add(MC1V2019SystemStateFeatureImpl(this, cmd))
        features.add(MC1V2019AutomaticAdjustmentFeatureImpl(this, cmd))
        features.add(MC1V2019DeviceBatteryFeatureImpl(this, cmd))
        features.add(EulerFeatureImpl(this, cmd))
        features.add(MC1V2019CameraFeatureImpl(this, cmd))
        features.add(BalanceCheckFeatureImpl(this, cmd))
        features.add(CalibrationFeatureImpl(this, cmd))
        features.add(VersionFeatureImpl(this, cmd))
        features.add(MC1V2019QuickFollowFeatureImpl(this, cmd))
        features.add(MC1V2019FPVFeatureImpl(this, cmd))
        features.add(MC1V2019InceptionFeatureImpl(this, cmd))
        features.add(MC1V2019TrackFeatureImpl(this, cmd))
        features.add(MC12019TimeLapseFeatureImpl(this, cmd))
        features.add(TargetSpeedFeatureImpl(this, cmd))
    }

    /**
     * Matches buildFeatureOfMC12019 entry for entry, except that MC3CameraFeatureImpl is the
     * twentieth entry in place of MC1V2019CameraFeatureImpl. Both products also receive CmdMC3, so
     * editing one list without the other makes the two products behave differently.
     */
    private fun buildFeatureOfMC3(cmd: Cmd) {
        features.add(MotorOutputFeatureImpl(this, cmd))
        features.add(MC1V2019MotorOutputLevelFeatureImpl(this, cmd))
        features.add(MC1V2019PostureFineTuningFeatureImpl(this, cmd))
        features.add(MC1V2019FollowModeFeatureImpl(this, cmd))
        features.add(MC1V2019FollowDeadAngleFeatureImpl(this, cmd))
        features.add(MC1V2019FollowSmoothnessFeatureImpl(this, cmd))
        features.add(MC1V2019InceptionSpeedImpl(this, cmd))
        features.add(MC1MotorFilterFeatureImpl(this, cmd))
        features.add(MC1V2019ManualPositionModeFeatureImpl(this, cmd))
        features.add(MC1V2019JoystickControlFeatureImpl(this, cmd))
        features.add(WheelControlFeatureImpl(this, cmd))
        features.add(TriggerControlFeatureImpl(this, cmd))
        features.add(DialControlFeatureImpl(this, cmd))
        features.add(MC1V2019ParameterOperationFeatureImpl(this, cmd))
        features.add(MC1V2019SomatosensoryControlImpl(this, cmd))
        features.add(MC1V2019SystemStateFeatureImpl(this, cmd))
        features.add(MC1V2019AutomaticAdjustmentFeatureImpl(this, cmd))
        features.add(MC1V2019DeviceBatteryFeatureImpl(this, cmd))
        features.add(EulerFeatureImpl(this, cmd))
        // This is the only entry that differs from the MC1_2019 list.
        features.add(MC3CameraFeatureImpl(this, cmd))
        features.add(BalanceCheckFeatureImpl(this, cmd))
        features.add(CalibrationFeatureImpl(this, cmd))
        features.add(VersionFeatureImpl(this, cmd))
        features.add(MC1V2019QuickFollowFeatureImpl(this, cmd))
        features.add(MC1V2019FPVFeatureImpl(this, cmd))
        features.add(MC1V2019InceptionFeatureImpl(this, cmd))
        features.add(MC1V2019TrackFeatureImpl(this, cmd))
        features.add(MC12019TimeLapseFeatureImpl(this, cmd))
        features.add(TargetSpeedFeatureImpl(this, cmd))
    }

    /**
     * Adds twelve features for M16 and M16S with CmdM16. This is the only builder that adds
     * UUIDFeatureImpl. It also uses M16-specific joystick speed and AHRS classes alongside the
     * shared CalibrationFeatureImpl.
     */
    private fun buildFeatureOfM16(cmd: Cmd) {
        features.add(M16TrackFeatureImpl(this, cmd))
        features.add(CalibrationFeatureImpl(this, cmd))
        features.add(M16SpeedModeFeatureImpl(this, cmd))
        features.add(M16JoystickSpeedFeatureImpl(this, cmd))
        features.add(M16AHRSCpkFeatureImpl(this, cmd))
        features.add(M16FollowModeFeatureImpl(this, cmd))
        features.add(M16TimeLapseFeatureImpl(this, cmd))
        features.add(M16KeyDefinitionFeatureImpl(this, cmd))
        features.add(M16DeviceBatteryFeatureImpl(this, cmd))
        features.add(M16MagicFeatureImpl(this, cmd))
        features.add(M16SystemStateFeatureImpl(this, cmd))
        features.add(UUIDFeatureImpl(this, cmd))
    }

    /**
     * Adds seven features for M17 and M17ST with CmdM17. PastGcpUpgradeFeature takes only the
     * device, and because it is first it is attached before the other M17 features and sees each
     * frame first. It is the same class that buildBootFeature adds for a PastGCPCodec.
     */
    private fun buildFeatureOfM17(cmd: Cmd) {
        features.add(PastGcpUpgradeFeature(this))
        features.add(M17DeviceBatteryFeatureImpl(this, cmd))
        features.add(M17SystemStateFeatureImpl(this, cmd))
        features.add(M17HeartFeatureImpl(this, cmd))
        features.add(M17FollowModeFeatureImpl(this, cmd))
        features.add(M17KeyDefinitionFeatureImpl(this, cmd))
        features.add(M17MagicFeatureImpl(this, cmd))
    }

    /**
     * Adds fifteen features for M13, M13B and M13S. It mixes M13-specific classes with the shared
     * calibration, target speed, version and balance check features.
     */
    private fun buildFeatureOfM13(cmd: Cmd) {
        features.add(M13TrackFeatureImpl(this, cmd))
        features.add(CalibrationFeatureImpl(this, cmd))
        features.add(M13TimeLapseFeatureImpl(this, cmd))
        features.add(M13KeyDefinitionFeatureImpl(this, cmd))
        features.add(M13SystemStateFeatureImpl(this, cmd))
        features.add(M13DeviceBatteryFeatureImpl(this, cmd))
        features.add(TargetSpeedFeatureImpl(this, cmd))
        features.add(M13SomatosensoryControlImpl(this, cmd))
        features.add(VersionFeatureImpl(this, cmd))
        features.add(M13CameraFeatureImpl(this, cmd))
        features.add(M13ParameterOperationFeatureImpl(this, cmd))
        features.add(M13ManualPositionModeFeatureImpl(this, cmd))
        features.add(M13MotorOutputFeatureImpl(this, cmd))
        features.add(M13AutomaticAdjustmentFeatureImpl(this, cmd))
        features.add(BalanceCheckFeatureImpl(this, cmd))
    }

    /**
     * Adds seven features for M11 and M11B, which get the plain Cmd from buildCmd, the same class
     * M10 uses.
     */
    private fun buildFeatureOfM11(cmd: Cmd) {
        features.add(M11TrackFeatureImpl(this, cmd))
        features.add(CalibrationFeatureImpl(this, cmd))
        features.add(M11TimeLapseFeatureImpl(this, cmd))
        features.add(M11KeyDefinitionFeatureImpl(this, cmd))
        features.add(M11SystemStateFeatureImpl(this, cmd))
        features.add(M11DeviceBatteryFeatureImpl(this, cmd))
        features.add(M11MagicFeatureImpl(this, cmd))
    }

    /**
     * Adds seventeen features for M10 and M10B with the plain Cmd. For key definition it uses the
     * shared KeyDefinitionFeatureImpl, whereas the M11, M13, M16 and M17 builders use their own
     * key definition classes.
     */
    private fun buildFeatureOfM10(cmd: Cmd) {
        features.add(M10FollowModeFeatureImpl(this, cmd))
        features.add(M10AHRSCpkFeatureImpl(this, cmd))
        features.add(M10InceptionSmoothnessImpl(this, cmd))
        features.add(M10InceptionSpeedImpl(this, cmd))
        features.add(M10ParameterOperationFeatureImpl(this, cmd))
        features.add(M10MotorOutputFeatureImpl(this, cmd))
        features.add(M10ControlSmoothnessFeatureImpl(this, cmd))
        features.add(M10FollowDeadAngleFeatureImpl(this, cmd))
        features.add(M10FollowSmoothnessFeatureImpl(this, cmd))
        features.add(M10ManualPositionModeFeatureImpl(this, cmd))
        features.add(M10ManualPositionSensitivityFeatureImpl(this, cmd))
        features.add(M10TrackFeatureImpl(this, cmd))
        features.add(M10CalibrationFeatureImpl(this, cmd))
        features.add(M10TimeLapseFeatureImpl(this, cmd))
        features.add(KeyDefinitionFeatureImpl(this, cmd))
        features.add(M10SystemStateFeatureImpl(this, cmd))
        features.add(M10DeviceBatteryFeatureImpl(this, cmd))
    }

    /**
     * Adds at most one feature: an upgrade handler chosen by the codec's runtime type and, for
     * McpCodec, also by product. No command object is built on this path. The type checks run in
     * order and the first match wins. A codec that matches none of them adds nothing and leaves
     * the list empty. For example, an MC2B on McpCodec gets McpV2UpgradeFeature, while an M13 on
     * McpCodec falls to the inner else and gets McpUpgradeFeature.
     */
    private fun buildBootFeature() {
        when (getCodec()) {
            is PastGCPCodec -> {
                features.add(PastGcpUpgradeFeature(this))
            }
            is McpCodec -> {
                when (product) {
                    Product.MU1, Product.MU0, Product.MU0_L -> {
                        features.add(MUUpgradeFeature(this))
                    }
                    // MC1, MC1_2019 and MC3 share the V2 upgrade class with the MC2 branch below;
                    // the two branches add the same class even though they are listed separately.
                    Product.MC1, Product.MC1_2019, Product.MC3 -> {
                        features.add(McpV2UpgradeFeature(this))
                    }
                    Product.MC2, Product.MC2B -> {
                        features.add(McpV2UpgradeFeature(this))
                    }
                    else -> {
                        // Any McpCodec product not listed above, for example the M-series, gets
                        // the first-generation McpUpgradeFeature.
                        features.add(McpUpgradeFeature(this))
                    }
                }
            }
            is MC4Codec -> {
                features.add(MC4UpgradeFeature(this))
            }
            is M21Codec -> {
                features.add(M21UpgradeFeature(this))
            }
        }
    }

    /**
     * Must run only after the handshake, since the product, program and codec read by the builders
     * come from it. The steps run in a fixed order: rebuild the list, attach each feature, emit
     * completed, replay the cached bytes, then announce the device. Each later step relies on the
     * earlier ones having finished.
     */
    override suspend fun onHandshakeCompleted() {
        // Starts from an empty list so a repeated handshake does not add a second copy of every
        // feature. Unlike clear(), this call does not run onDeAttached on the old entries.
        features.clear()
        when (program) {
            Program.BOOT -> {
                buildBootFeature()
            }
            Program.NORMAL -> {
                buildNormalFeature()
            }
            else -> {
                // For any other program value nothing is added, yet the steps below still run. The
                // device therefore still reaches the completed state and is announced, with an
                // empty feature list.
                if (ProviderImp.allowDebugLog) {
                    Log.w("M-BLUE", "onHandshakeCompleted: 当前程序状态($program)不正确！！！")
                }
            }
        }
        // Features are attached only after the whole list is built, in list order. Any feature
        // that looks up its siblings in onAttached therefore already finds them in the list.
        features.forEach {
            it.onAttached()
        }
        // The completed state is emitted before the cached bytes are replayed, so collectors of
        // stateFlow can see completed before that earlier data has been processed.
        stateFlow.emit(ConnectionState.completed)
        // withContext suspends this function until the replay block has finished on
        // ProviderImp.dispatcher. The device announcement below therefore always comes after the
        // replay.
        withContext(ProviderImp.dispatcher) {
            // Replay data that arrived before the handshake finished
            this@FeatureDevice.cacheBuffer?.let {
                // Flipping turns the bytes written so far into a readable range starting at zero.
                // For example, if 12 bytes were cached, remaining() then returns 12 and the copy
                // below is a 12-byte array.
                it.flip()
                val bytes = ByteArray(it.remaining())
                it.get(bytes)
                // The cached bytes go through the normal receive path only after the features are
                // attached, so data that arrived during the handshake is handled as if it had just
                // come in.
                this@FeatureDevice.onValueChanged(bytes)
            }
            // The reference is cleared whether or not a buffer existed, so the device keeps no
            // cached bytes after completion.
            this@FeatureDevice.cacheBuffer = null
        }
        // The device is announced last, so collectors receive it with its features attached and
        // its handshake-time data already replayed.
        ProviderImp.whenCompletedDevice.emit(this)
    }

    /**
     * Passes each frame to every feature in list order. This method does no filtering by frame
     * type, so each feature decides whether a frame concerns it. While the list is empty, for
     * example for a product with no builder branch, the frame goes nowhere.
     */
    override suspend fun onFrameAvailable(frame: Frame) {
        (features).forEach {
            it.onFrameAvailable(frame)
        }
    }

    /**
     * Reading features here creates the lazy list if nothing has touched it yet. When the list is
     * empty, for example before a completed handshake, after clear() or for an unmatched product
     * or codec, the base description is returned instead.
     */
    override fun toString(): String {
        if (features.isNotEmpty()) {
            // The label before the list is Chinese for features. Printing the list calls toString
            // on every feature, so the string grows with the feature count, which reaches thirty
            // for an MC2.
            return "<DEVICE[$name - $product - $program - $firmware - ${uuid} - $state - 特征：$features]>"
        }
        return super.toString()
    }



}
