/*
 * Answers Dart's feature calls for one connected device. findFeature resolves a Dart name through
 * TYPES to a feature class and takes the device's first feature of that class. parseProperty then
 * lets run dispatch on the feature's type and the property name to a suspend action, a setter or
 * an options value, and each answer goes through convert. When run finds no action it answers the
 * NONE marker, and parseProperty reads instead the current value of the StateFlow that the
 * BleRegister gives for that feature and property. listen and the unregister calls go to the same
 * BleRegister, and each listened value passes through out.
 */
package com.jalrilio.blelib.core.feature

import com.jalrilio.blelib.common.Args
import com.jalrilio.blelib.ext.mapToAxisBoolean
import com.jalrilio.blelib.ext.mapToAxisByte
import com.jalrilio.blelib.ext.mapToAxisShort
import com.jalrilio.blelib.ext.mapToColossusParam
import com.jalrilio.blelib.ext.mapToColossusTargetPoint
import com.jalrilio.blelib.ext.mapToControlEntity
import com.jalrilio.blelib.ext.mapToGradientStepBasicData
import com.jalrilio.blelib.ext.mapToGradientStepGroupData
import com.jalrilio.blelib.ext.mapToJoystickFunction
import com.jalrilio.blelib.ext.mapToJoystickHabit
import com.jalrilio.blelib.ext.mapToJoystickSensitivity
import com.jalrilio.blelib.ext.mapToSegmentationData
import com.jalrilio.blelib.ext.mapToStepBasicData
import com.jalrilio.blelib.ext.mapToTimeLapsePoint
import com.jalrilio.blelib.ext.toMap
import com.jalrilio.blue.Version
import com.jalrilio.blue.data.AxisBoolean
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.device.Device
import com.jalrilio.blue.feature.Feature
import com.jalrilio.blue.feature.SettingFeature
import com.jalrilio.blue.feature.function.*
import com.jalrilio.blue.feature.function.slypod.*
import com.jalrilio.blue.feature.setting.*
import com.jalrilio.blue.feature.system.*
import com.jalrilio.blue.feature.upgrade.UpgradeFeature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * One device's features as Dart names them (the feature names of Args): finds them, hands listens
 * on to BleRegister and runs a property of a feature. Values go out in the forms the message
 * codec carries: numbers, strings, lists and maps (toMap of ext/FeatureExt), an enum as its
 * ordinal, or as its text value where it has one.
 */
class DeviceFeature(private val device: Device, scope: CoroutineScope) {

    /**
     * listen, both unregister calls and the flow reads in parseProperty all share this one
     * register, which is built with the scope handed to this class.
     */
    private val register = BleRegister(scope)

    /** The feature that a Dart name stands for, as the device has it, or null. */
    fun findFeature(name: Any): Feature? {
        // The name is looked up by its toString, so any key object works, and a name missing from
        // TYPES answers null. isInstance also accepts subclasses, and where the device holds
        // several matching features the first one in device.features wins.
        val type = TYPES[name.toString()] ?: return null
        return device.features.firstOrNull { type.isInstance(it) }
    }

    fun listen(feature: String, property: String, result: (Any?) -> Unit) {
        // An unknown or absent feature fails here with IllegalArgumentException, before anything
        // reaches the register.
        val found = findFeature(feature) ?: throw IllegalArgumentException("未发现Feature($feature)")
        // Each value the register delivers passes through out first, so a listener and a property
        // read of the same flow give Dart the same form.
        register.register(found, property) { result(out(found, it)) }
    }

    /**
     * Unregistering is left wholly to the register; this class keeps no keys of its own.
     */
    fun unregister(key: String) = register.unregister(key)

    fun unregisterAll() = register.unregisterAll()

    /**
     * The keys roll, tilt and pan carry the Byte values as they are, without convert.
     */
    fun toMap(value: AxisByte): Map<String, Byte> = mapOf("roll" to value.roll, "tilt" to value.tilt, "pan" to value.pan)

    /**
     * The cast is unchecked: whatever the ext toMap returns is passed on as Map<String, Any>
     * without its entries being checked.
     */
    @Suppress("UNCHECKED_CAST")
    fun toMap(value: com.jalrilio.blue.feature.system.BatteryInfo): Map<String, Any> = value.toMap() as Map<String, Any>

    /**
     * Runs property of the feature named method with value, and answers what it gives: Unit for
     * an action, a value for a property read, a list for options. A property with no action reads
     * the flow that a listen of it would follow.
     */
    suspend fun parseProperty(method: String, property: String, value: Any?): Any? {
        val feature = findFeature(method) ?: throw IllegalArgumentException("未发现Feature($method)")
        val answer = run(feature, property, value)
        // NONE is compared by identity, so every real answer passes, null and Unit included. A
        // setter that returns Unit goes out as Unit, and a null answer goes out as null.
        if (answer !== NONE) return convert(answer)
        // A flow that is not a StateFlow, or no flow at all, has no current value to read, so the
        // property is rejected as unsupported.
        val flow = register.flow(feature, property) as? StateFlow<*>
            ?: throw IllegalArgumentException("不支持的property($property)")
        // The flow's value is read once, as it is at this moment, with no wait for a newer one.
        return out(feature, flow.value)
    }

    /** A flow's value as Dart gets it; a light colour goes out as {red, green, blue}. */
    private fun out(feature: Feature, value: Any?): Any? {
        // Only LightColorFeature values take the other path; every other feature's value goes
        // straight through convert.
        if (feature !is LightColorFeature) return convert(value)
        var color: Any? = null
        // The result is whatever listMapResult last passes to the callback before it returns; if
        // it never calls back, the answer is null.
        listMapResult(this, value) { color = it }
        return color
    }

    private suspend fun run(feature: Feature, property: String, value: Any?): Any? {
        // The branches are tried in order, so a feature that is an instance of two listed types
        // takes the first. In many setters a null value answers NONE, which turns a write into a
        // read of the property's flow. An unmatched property falls either to common, which can
        // only run query, or straight to NONE.
        return when (feature) {
            is AHRSCpkFeature -> when (property) {
                // int truncates any Number, so 3.7 sends 3; a String or any other non-number
                // throws IllegalArgumentException.
                Args.propertyAHRSCpk -> if (value == null) NONE else feature.ahrsCpk(int(value))
                // An options value is answered as it is and parseProperty converts it: an IntRange
                // becomes [first, last], and a list is converted element by element.
                Args.propertyOptions -> feature.ahrsOptions
                else -> common(feature, property)
            }
            is AutoShutdownFeature -> when (property) {
                Args.propertyAutoShutdown -> if (value == null) NONE else feature.autoShutdown(int(value))
                Args.propertyOptions -> feature.autoShutdownOptions
                else -> common(feature, property)
            }
            is AutomaticAdjustmentFeature -> when (property) {
                // Both property names start the same adjustment and the value is ignored. Any
                // other property answers NONE, so query is not offered for this feature.
                Args.propertyAutomaticAdjustment, Args.propertyStart -> feature.automaticAdjustment()
                else -> NONE
            }
            is BalanceCheckFeature -> when (property) {
                // The value is ignored; the answer is whatever balanceCheck returns, after
                // convert.
                Args.propertyStart -> feature.balanceCheck()
                else -> NONE
            }
            is CalibrationFeature -> when (property) {
                Args.propertyCalibrate -> {
                    // Calibration needs a map. caliType is required and read as an ordinal, so 1
                    // picks the second CalibrationType. caliAxis may be missing or null, and then
                    // the feature gets a null axis.
                    val map = value as? Map<*, *> ?: throw IllegalArgumentException("value")
                    feature.startCalibration(
                        enumAt<CalibrationType>(map[Args.caliType]),
                        map[Args.caliAxis]?.let { enumAt<com.jalrilio.blue.data.Axis>(it) }
                    )
                }
                else -> NONE
            }
            is CameraFeature -> when (property) {
                Args.propertyTakePhotos -> feature.takePhotos()
                // For a missing or non-Boolean value, switchRecord is still called, with null,
                // instead of the call failing.
                Args.propertySwitchRecord -> feature.switchRecord(value as? Boolean)
                Args.propertyProfile -> if (value == null) NONE else feature.setProfile(int(value))
                // textEnum first looks for a CameraType whose text value equals the value, then
                // treats the value as an ordinal. A string that matches no text value reaches int
                // and throws there as not a number.
                Args.propertyCameraType -> if (value == null) NONE else feature.setCameraType(textEnum(value, CameraType.entries) { it.value })
                // If Dart sends something other than a Boolean, the cast throws
                // ClassCastException, not IllegalArgumentException; the same holds for the next
                // three setters.
                Args.propertyTV -> if (value == null) NONE else feature.setTv(value as Boolean)
                Args.propertyAV -> if (value == null) NONE else feature.setAv(value as Boolean)
                Args.propertyISO -> if (value == null) NONE else feature.setISO(value as Boolean)
                Args.propertyEV -> if (value == null) NONE else feature.setEv(value as Boolean)
                Args.propertyOptions -> feature.cameraTypeOptions
                // Both option lists go out through convert, so camera types go as their text
                // values.
                Args.propertyProfileOptions -> feature.profileOptions
                else -> common(feature, property)
            }
            is ColossusControlFeature -> when (property) {
                // The enum type for enumAt is inferred from the parameter of colossusControl; an
                // ordinal outside its entries throws.
                Args.propertyColossusControl -> if (value == null) NONE else feature.colossusControl(enumAt(value))
                // The ext mapping turns the Dart value into a target point; decode throws
                // IllegalArgumentException when the mapping yields null.
                Args.propertyColossusTargetPoint -> if (value == null) NONE else feature.sendPoint(decode(value.mapToColossusTargetPoint()))
                // Unlike most setters, a null value here is not a read: value?. gives null, and
                // decode throws.
                Args.propertySetParam -> feature.setColossusParam(decode(value?.mapToColossusParam()))
                Args.propertyQueryStatus -> feature.queryStatus()
                Args.propertySensorTypeOptions -> feature.sensorTypeOptions
                Args.propertyFocalLengthOptions -> feature.lensFocalLengthOptions
                Args.propertyPhotoAspectRatioOptions -> feature.photoAspectRatioOptions
                Args.propertyIntervalTimeOptions -> feature.intervalTimeOptions
                // An unknown property answers NONE directly, without common, so a query property
                // is read from its flow here.
                Args.propertyOverlapRateOptions -> feature.overlapRateOptions
                else -> NONE
            }
            is ControlSmoothnessFeature -> when (property) {
                // The map goes through the ext AxisByte mapping, and a value it cannot map throws
                // through decode.
                Args.propertyControlSmoothness -> if (value == null) NONE else feature.controlSmoothness(decode(value.mapToAxisByte()))
                Args.propertyOptions -> feature.controlSmoothnessOptions
                else -> common(feature, property)
            }
            is DialControlFeature -> when (property) {
                Args.propertyDialHabit -> if (value == null) NONE else feature.setDialHabit(value as Boolean)
                else -> NONE
            }
            is EulerFeature -> when (property) {
                Args.propertyEuler -> if (value == null) NONE else feature.setTargetEuler(decode(value.mapToAxisShort()))
                else -> NONE
            }
            is FPVFeature -> when (property) {
                // The FPV mode is sent as an ordinal of the enum that fpvMode takes.
                Args.propertyFPVMode -> if (value == null) NONE else feature.fpvMode(enumAt(value))
                else -> NONE
            }
            is FollowDeadAngleFeature -> when (property) {
                Args.propertyFollowDeadAngle -> if (value == null) NONE else feature.followDeadAngle(decode(value.mapToAxisByte()))
                Args.propertyOptions -> feature.followDeadAngleRange
                else -> common(feature, property)
            }
            is FollowModeFeature -> when (property) {
                Args.propertyFollowMode -> if (value == null) NONE else feature.followMode(enumAt(value))
                Args.propertyOptions -> feature.followModeOptions
                else -> common(feature, property)
            }
            is FollowSmoothnessFeature -> when (property) {
                Args.propertyFollowSmoothness -> if (value == null) NONE else feature.followSmoothness(decode(value.mapToAxisByte()))
                // The same setting can be sent two ways: as a per-axis map under one property, or
                // as a single number under the other.
                Args.propertyFollowSmoothnessInt -> if (value == null) NONE else feature.followSmoothness(int(value))
                Args.propertyOptions -> feature.followSmoothnessRange
                else -> common(feature, property)
            }
            is HeartFeature -> when (property) {
                // Start and stop ignore the value; any other property answers NONE.
                Args.propertyStart -> feature.start()
                Args.propertyStop -> feature.stop()
                else -> NONE
            }
            is HorizontalOffsetFeature -> when (property) {
                // The horizontal offset is a single number, truncated by int.
                Args.propertyHorizontalOffset -> if (value == null) NONE else feature.horizontalOffset(int(value))
                Args.propertyOptions -> feature.horizontalOffsetRange
                else -> common(feature, property)
            }
            is InceptionFeature -> when (property) {
                Args.propertyInception -> if (value == null) NONE else feature.inceptionMode(enumAt(value))
                else -> NONE
            }
            is InceptionSmoothnessFeature -> when (property) {
                Args.propertyInceptionSmoothness -> if (value == null) NONE else feature.inceptionSmoothness(int(value))
                Args.propertyOptions -> feature.inceptionSmoothnessRange
                else -> common(feature, property)
            }
            is InceptionSpeedFeature -> when (property) {
                Args.propertyInceptionSpeed -> if (value == null) NONE else feature.inceptionSpeed(int(value))
                Args.propertyOptions -> feature.inceptionSpeedRange
                else -> common(feature, property)
            }
            is JoystickControlFeature -> when (property) {
                Args.propertyJoystickFunction -> if (value == null) NONE else feature.joystickControl(decode(value.mapToJoystickFunction()))
                // Each joystick setting has two forms under separate property names, a decoded
                // object or a plain Int or Boolean. Both forms reach overloads of the same feature
                // method.
                Args.propertyJoystickSensitivity -> if (value == null) NONE else feature.setJoystickSensitivity(decode(value.mapToJoystickSensitivity()))
                Args.propertyJoystickSensitivityOfInt -> if (value == null) NONE else feature.setJoystickSensitivity(int(value))
                Args.propertyJoystickHabit -> if (value == null) NONE else feature.setJoystickHabit(decode(value.mapToJoystickHabit()))
                Args.propertyJoystickHabitOfBoolean -> if (value == null) NONE else feature.setJoystickHabit(value as Boolean)
                Args.propertyOptions -> feature.joystickFunctionOptions
                Args.propertyOptionsSens -> feature.joystickSensitivityOptions
                else -> NONE
            }
            is JoystickSpeedFeature -> when (property) {
                // An unknown property falls to common, so query runs here when the feature is a
                // SettingFeature.
                Args.propertyJoystickSpeed -> if (value == null) NONE else feature.joystickSpeed(enumAt(value))
                else -> common(feature, property)
            }
            is LightColorFeature -> when (property) {
                Args.propertyLightColor -> {
                    // A value that is not a map, null included, answers NONE, so the colour is
                    // read from its flow through out. A map without red, green or blue throws in
                    // int.
                    val map = value as? Map<*, *> ?: return NONE
                    feature.setLightColor(int(map[Args.red]), int(map[Args.green]), int(map[Args.blue]))
                }
                else -> common(feature, property)
            }
            is ManualPositionModeFeature -> when (property) {
                Args.propertyManualPositionMode -> if (value == null) NONE else feature.manualPositionMode(decode(value.mapToAxisBoolean()))
                Args.propertyManualPositionState -> if (value == null) NONE else feature.manualPositionState(value as Boolean)
                else -> common(feature, property)
            }
            is ManualPositionSensitivityFeature -> when (property) {
                Args.propertyManualPositionSensitivity -> if (value == null) NONE else feature.manualPositionSensitivity(decode(value.mapToAxisByte()))
                Args.propertyOptions -> feature.manualPositionSensitivityRange
                else -> common(feature, property)
            }
            is MotorFilterFeature -> when (property) {
                Args.propertyMotorFilter -> if (value == null) NONE else feature.motorFilter(decode(value.mapToAxisByte()))
                Args.propertyOptions -> feature.motorFilterRange
                else -> common(feature, property)
            }
            is MotorOutputFeature -> when (property) {
                Args.propertyMotorOutput -> if (value == null) NONE else feature.motorOutput(decode(value.mapToAxisByte()))
                Args.propertyOptions -> feature.motorOutputRange
                else -> common(feature, property)
            }
            is MotorOutputLevelFeature -> when (property) {
                Args.propertyMotorOutputLevel -> if (value == null) NONE else feature.motorOutputLevel(enumAt(value))
                Args.propertyOptions -> feature.motorOutputLevelOptions
                else -> common(feature, property)
            }
            is ParameterOperationFeature -> when (property) {
                // requestParams, saveParams, resetParams and factoryRest ignore the value. Saving
                // and loading a configuration need an ordinal, and a null value throws there
                // instead of reading.
                Args.propertyRequestParams -> feature.requestParams()
                Args.propertySaveParams -> feature.saveParams()
                Args.propertyResetParams -> feature.resetParams()
                Args.propertySaveConfiguration -> feature.saveConfiguration(enumAt(value))
                Args.propertyLoadConfiguration -> feature.loadConfiguration(enumAt(value))
                Args.propertyFactoryRest -> feature.factoryRest()
                else -> NONE
            }
            is PostureFineTuningFeature -> when (property) {
                Args.propertyPostureFineTuning -> if (value == null) NONE else feature.postureFineTuning(decode(value.mapToAxisByte()))
                Args.propertyOptions -> feature.postureFineTuningRange
                else -> common(feature, property)
            }
            is QuickFollowFeature -> when (property) {
                Args.propertyQuickFollow -> if (value == null) NONE else feature.quickFollow(enumAt(value))
                else -> NONE
            }
            is SlypodControlFeature -> when (property) {
                Args.propertyControl -> if (value == null) NONE else feature.control(decode(value.mapToControlEntity()))
                else -> NONE
            }
            is SlypodGradientStepControlFeature -> when (property) {
                Args.propertyBasicData -> feature.setBasicData(decode(value?.mapToGradientStepBasicData()))
                // The value must be a list: a null or non-list value throws on the cast, and
                // decode throws for any element that does not map to group data.
                Args.propertyGroupData -> feature.setGroupData((value as List<*>).map { decode(it?.mapToGradientStepGroupData()) })
                // prepare takes no null: int rejects it with IllegalArgumentException, so a
                // missing value is an error, not a read.
                Args.propertyPrepare -> feature.prepare(int(value))
                Args.propertyStart -> feature.start()
                Args.propertyStop -> feature.stop()
                Args.propertyClear -> feature.clear()
                else -> NONE
            }
            is SlypodPositionFeature -> when (property) {
                // float widens any Number, so 2 sends 2.0f.
                Args.propertyPosition -> if (value == null) NONE else feature.setPosition(float(value))
                else -> NONE
            }
            is SlypodSegmentationControlFeature -> when (property) {
                Args.propertySlypodSegmentationSetData -> feature.setData(decode(value?.mapToSegmentationData()))
                Args.propertyPrepare -> feature.prepare(int(value))
                Args.propertyStart -> feature.start()
                Args.propertyStop -> feature.stop()
                else -> NONE
            }
            is SlypodSpeedFeature -> when (val type = SPEED_TYPES[property]) {
                null -> NONE
                else -> if (value == null) feature.querySpeed(type) else feature.setSpeed(type, float(value))
            }
            is SlypodStepControlFeature -> when (property) {
                // Both property names set the same step data, and a null value throws through
                // decode.
                Args.propertySlypodStep, Args.propertySlypodStepControl -> feature.setData(decode(value?.mapToStepBasicData()))
                Args.propertyPrepare -> feature.prepare(int(value))
                Args.propertyStart -> feature.start()
                Args.propertyStop -> feature.stop()
                else -> NONE
            }
            is SomatosensoryControlFeature -> when (property) {
                Args.propertySomatosensoryControl -> if (value == null) NONE else feature.somatosensoryControl(enumAt(value))
                Args.propertySomatosensoryEnable -> if (value == null) NONE else feature.setSomatosensoryEnable(decode(value.mapToAxisBoolean()))
                Args.propertySomatosensorySmooth -> if (value == null) NONE else feature.setSomatosensorySmooth(decode(value.mapToAxisByte()))
                Args.propertySomatosensorySmoothFlowOfInt -> if (value == null) NONE else feature.setSomatosensorySmooth(int(value))
                Args.propertySomatosensoryEuler -> if (value == null) NONE else feature.setSomatosensoryEuler(decode(value.mapToAxisShort()))
                // The query properties ignore the value and answer whatever each query returns.
                Args.propertyQuerySomatosensoryControl -> feature.queryControlState()
                Args.propertyQuerySomatosensoryEnable -> feature.queryEnable()
                Args.propertyQuerySomatosensorySmooth -> feature.querySmooth()
                Args.propertyQuerySomatosensoryEuler -> feature.queryEuler()
                Args.propertyQueryAll -> feature.queryAll()
                else -> NONE
            }
            is SpeedModeFeature -> when (property) {
                Args.propertySpeedMode -> if (value == null) NONE else feature.speedMode(value as Boolean)
                else -> NONE
            }
            is SystemStateFeature -> when (property) {
                // A missing or null value recentres to CenterDirection.FRONT; any other value is
                // an ordinal of CenterDirection.
                Args.propertyRecenter -> feature.recenter(value?.let { enumAt<CenterDirection>(it) } ?: CenterDirection.FRONT)
                Args.propertySystemStatusSleep -> feature.sleep()
                Args.propertySystemStatusAwake -> feature.awake()
                else -> NONE
            }
            is TargetSpeedFeature -> when (property) {
                // A null value throws through decode, so this property never falls back to a flow
                // read.
                Args.propertyTargetSpeed -> feature.setTargetSpeed(decode(value?.mapToAxisShort()))
                else -> NONE
            }
            is TimeLapseFeature -> timeLapse(feature, property, value)
            is TrackFeature -> when (property) {
                // controlTrack needs a Boolean: a null or other value throws on the cast.
                Args.propertyControlTrack -> feature.controlTrack(value as Boolean)
                Args.propertyTrackLocation -> {
                    val map = value as? Map<*, *> ?: throw IllegalArgumentException("value")
                    // trackX and trackY go as floats and trackRotate as an int; if any of them is
                    // missing, float or int throws.
                    feature.trackTargetLocation(float(map[Args.trackX]), float(map[Args.trackY]), int(map[Args.trackRotate]))
                }
                Args.propertyQueryTrackSpeed -> feature.querySpeed()
                Args.propertyTrackSpeed -> if (value == null) NONE else feature.trackSpeed(int(value))
                else -> NONE
            }
            is TriggerControlFeature -> when (property) {
                // Trigger actions are sent as TriggerFunction text values or ordinals, and the
                // hold action uses its own enum, TriggerHoldFunction.
                Args.propertyTriggerOnce -> if (value == null) NONE else feature.triggerOnce(textEnum(value, TriggerFunction.entries) { it.value })
                Args.propertyTriggerTwice -> if (value == null) NONE else feature.triggerTwice(textEnum(value, TriggerFunction.entries) { it.value })
                Args.propertyTriggerThird -> if (value == null) NONE else feature.triggerThird(textEnum(value, TriggerFunction.entries) { it.value })
                Args.propertyTriggerHold -> if (value == null) NONE else feature.triggerHold(textEnum(value, TriggerHoldFunction.entries) { it.value })
                Args.propertyOptionsOnce -> feature.triggerOnceOptions
                Args.propertyOptionsTwice -> feature.triggerTwiceOptions
                Args.propertyOptionsTriple -> feature.triggerThirdOptions
                Args.propertyOptionsHold -> feature.triggerHoldOptions
                else -> NONE
            }
            is UpgradeFeature -> when (property) {
                // The value is either the firmware's bytes or the path of a file that is read
                // whole into memory; anything else throws. The answer is the ordinal of the
                // result's code, or true when that code is null.
                Args.propertyStart -> feature.start(firmware(value)).code?.ordinal ?: true
                else -> NONE
            }
            is VersionFeature -> when (property) {
                Args.propertyQuery -> feature.query()
                else -> NONE
            }
            is DeviceBatteryFeature -> when (property) {
                Args.propertyQuery -> feature.query()
                else -> NONE
            }
            is WheelControlFeature -> when (property) {
                Args.propertyWheelControl -> if (value == null) NONE else feature.wheelControl(textEnum(value, WheelFunction.entries) { it.value })
                Args.propertyWheelHabit -> if (value == null) NONE else feature.wheelHabit(value as Boolean)
                Args.propertyWheelSensitivity -> if (value == null) NONE else feature.wheelSensitivity(int(value))
                Args.propertyOptions -> feature.wheelOptions
                Args.propertyOptionsSens -> feature.wheelSensitivityOptions
                else -> NONE
            }
            else -> NONE
        }
    }

    /**
     * Only propertyQuery does anything here, and only on a SettingFeature. Every other case
     * answers NONE, so the property is read from its flow.
     */
    private suspend fun common(feature: Feature, property: String): Any? =
        if (property == Args.propertyQuery && feature is SettingFeature) feature.query() else NONE

    /**
     * Time-lapse commands follow the same rules as run: an unknown property answers NONE, and a
     * missing number throws in int instead of reading.
     */
    private suspend fun timeLapse(feature: TimeLapseFeature, property: String, value: Any?): Any? = when (property) {
        Args.propertyEnterTimeLapse -> feature.enterTimeLapse()
        Args.propertyExitTimeLapse -> feature.exitTimeLapse()
        Args.propertyStartTrack -> feature.startTrackVideo()
        Args.propertyStopTrack -> feature.stopTrackVideo()
        // Each of these numbers is required, and int throws on null.
        Args.propertySetTimeLapsePathNum -> feature.setTimeLapsePathNum(int(value))
        Args.propertySetTimeLapseTotalTime -> feature.setTimeLapseTotalTime(int(value))
        Args.propertySetTimeLapseIntervalTime -> feature.setTimeLapseIntervalTime(int(value))
        Args.propertySetTimeLapseShutterTime -> feature.setTimeLapseShutterTime(int(value))
        Args.propertySetTimeLapseFPS -> feature.setTimeLapseFPS(int(value))
        // The three path setters need a map with an index. Here euler must also map to an
        // AxisShort, or decode throws.
        Args.propertySetTimeLapsePathEuler -> {
            val map = value as? Map<*, *> ?: throw IllegalArgumentException("value")
            feature.setTimeLapsePathEuler(int(map[Args.index]), decode(map[Args.euler]?.mapToAxisShort()))
        }
        Args.propertySetTimeLapseFocus -> {
            val map = value as? Map<*, *> ?: throw IllegalArgumentException("value")
            feature.setTimeLapsePathFocus(int(map[Args.index]), int(map[Args.focusPosition]))
        }
        Args.propertySetTimeLapsePathTime -> {
            val map = value as? Map<*, *> ?: throw IllegalArgumentException("value")
            feature.setTimeLapsePathTime(int(map[Args.index]), int(map[Args.time]))
        }
        Args.propertyAddTimeLapsePath -> feature.addTimeLapsePath()
        Args.propertyResetData -> feature.resetData()
        // Reads, queries and the preview and record calls ignore the value and answer what the
        // feature returns.
        Args.propertyReadInfo -> feature.readInfo()
        Args.propertyStartPreview -> feature.startPreview()
        Args.propertyStopPreview -> feature.stopPreview()
        Args.propertyStartRecord -> feature.startRecord()
        Args.propertyStopRecord -> feature.stopRecord()
        Args.propertyTripodMode -> if (value == null) NONE else feature.switchTripodMode(value as Boolean)
        Args.propertySetTimeLapseData -> {
            val map = value as? Map<*, *> ?: throw IllegalArgumentException("value")
            // A missing or non-list pathPoint gives no points rather than failing, but decode
            // throws for any element that does not map to a point.
            val points = (map[Args.pathPoint] as? List<*>).orEmpty().map { decode(it?.mapToTimeLapsePoint()) }
            // num is optional and defaults to the number of points, so three points and no num
            // send 3.
            feature.setTimeLapseData(
                int(map[Args.fps]), int(map[Args.intervalTime]), int(map[Args.shutterTime]),
                int(map[Args.totalTime]), int(map[Args.num] ?: points.size), points
            )
        }
        // Unlike the path setters, a null target Euler answers NONE and is read from its flow.
        Args.propertyEuler -> if (value == null) NONE else feature.targetEuler(decode(value.mapToAxisShort()))
        Args.propertyQueryStatus -> feature.queryTimeLapseStatus()
        Args.propertyRunningInfo -> feature.queryTimeLapseRunningInfo()
        Args.propertyReturnToZero -> feature.startToReturn()
        Args.propertyStopReturn -> feature.stopToReturn()
        Args.propertyQueryTripodMode -> feature.queryTripodMode()
        Args.propertyShutterTimeOptions -> feature.shutterTimeOptions
        else -> NONE
    }

    /**
     * NONE is a bare object, so only run and its helpers can produce it, and the identity check in
     * parseProperty cannot mistake a real answer for it.
     */
    private companion object {
        /** No action of that name: the property is read from its flow. */
        val NONE = Any()

        /**
         * findFeature checks these classes with isInstance. ErrorFeature, KeyDefinitionFeature and
         * SlypodRunningInfoFeature have no branch of their own in run. Unless they also match an
         * earlier type, run answers NONE for them and parseProperty reads a flow.
         */
        val TYPES: Map<String, Class<out Feature>> = mapOf(
            Args.aHRSCpkFeature to AHRSCpkFeature::class.java,
            Args.autoShutdownFeature to AutoShutdownFeature::class.java,
            Args.automaticAdjustmentFeature to AutomaticAdjustmentFeature::class.java,
            Args.balanceCheckFeature to BalanceCheckFeature::class.java,
            Args.batteryFeature to DeviceBatteryFeature::class.java,
            Args.calibrationFeature to CalibrationFeature::class.java,
            Args.cameraFeature to CameraFeature::class.java,
            Args.colossusControlFeature to ColossusControlFeature::class.java,
            Args.controlSmoothnessFeature to ControlSmoothnessFeature::class.java,
            Args.dialControlFeature to DialControlFeature::class.java,
            Args.errorFeature to ErrorFeature::class.java,
            Args.eulerFeature to EulerFeature::class.java,
            Args.fPVFeature to FPVFeature::class.java,
            Args.followDeadAngleFeature to FollowDeadAngleFeature::class.java,
            Args.followModeFeature to FollowModeFeature::class.java,
            Args.followSmoothnessFeature to FollowSmoothnessFeature::class.java,
            Args.heartFeature to HeartFeature::class.java,
            Args.horizontalOffsetFeature to HorizontalOffsetFeature::class.java,
            Args.inceptionFeature to InceptionFeature::class.java,
            Args.inceptionSmoothnessFeature to InceptionSmoothnessFeature::class.java,
            Args.inceptionSpeedFeature to InceptionSpeedFeature::class.java,
            Args.joystickControlFeature to JoystickControlFeature::class.java,
            Args.joystickSpeedModeFeature to JoystickSpeedFeature::class.java,
            Args.keyDefinitionFeature to KeyDefinitionFeature::class.java,
            Args.lightColorFeature to LightColorFeature::class.java,
            Args.manualPositionModeFeature to ManualPositionModeFeature::class.java,
            Args.manualPositionSensitivityFeature to ManualPositionSensitivityFeature::class.java,
            Args.motorFilterFeature to MotorFilterFeature::class.java,
            Args.motorOutputFeature to MotorOutputFeature::class.java,
            Args.motorOutputLevelFeature to MotorOutputLevelFeature::class.java,
            Args.parameterOperationFeature to ParameterOperationFeature::class.java,
            Args.postureFineTuningFeature to PostureFineTuningFeature::class.java,
            Args.quickFollowFeature to QuickFollowFeature::class.java,
            Args.slypodControlFeature to SlypodControlFeature::class.java,
            Args.slypodGradientStepControlFeature to SlypodGradientStepControlFeature::class.java,
            Args.slypodPositionFeature to SlypodPositionFeature::class.java,
            Args.slypodRunningInfoFeature to SlypodRunningInfoFeature::class.java,
            Args.slypodSegmentationControlFeature to SlypodSegmentationControlFeature::class.java,
            Args.slypodSpeedFeature to SlypodSpeedFeature::class.java,
            Args.slypodStepControlFeature to SlypodStepControlFeature::class.java,
            Args.somatosensoryControlFeature to SomatosensoryControlFeature::class.java,
            Args.speedModeFeature to SpeedModeFeature::class.java,
            Args.systemStateFeature to SystemStateFeature::class.java,
            Args.targetSpeedFeature to TargetSpeedFeature::class.java,
            Args.timeLapseFeature to TimeLapseFeature::class.java,
            Args.trackFeature to TrackFeature::class.java,
            Args.triggerControlFeature to TriggerControlFeature::class.java,
            Args.upgradeFeature to UpgradeFeature::class.java,
            Args.versionFeature to VersionFeature::class.java,
            Args.wheelControlFeature to WheelControlFeature::class.java,
        )

        /**
         * Maps each speed property of SlypodSpeedFeature to the speed kind that it queries or
         * sets.
         */
        val SPEED_TYPES = mapOf(
            Args.propertySpeed to SlypodSpeedType.SPEED,
            Args.propertyVariableSpeed to SlypodSpeedType.VARIABLE_SPEED,
            Args.propertyAccelerationSpeed to SlypodSpeedType.ACCELERATION_SPEED,
            Args.propertySilentMode to SlypodSpeedType.SILENT_SPEED,
        )

        /**
         * toInt truncates a Double and keeps the low 32 bits of a Long, so 2.9 gives 2 and
         * 5000000000 gives 705032704; null and non-numbers throw.
         */
        fun int(v: Any?): Int = (v as? Number)?.toInt() ?: throw IllegalArgumentException("value($v) is not a number")

        /**
         * A Double narrows to the nearest Float; null and non-numbers throw.
         */
        fun float(v: Any?): Float = (v as? Number)?.toFloat() ?: throw IllegalArgumentException("value($v) is not a number")

        /**
         * Turns a failed ext mapping (null) into IllegalArgumentException, so the call fails with
         * a message instead of passing null on.
         */
        fun <T> decode(v: T?): T = v ?: throw IllegalArgumentException("value cannot be decoded")

        /**
         * The value is an ordinal, so 2 gives the third entry of E. A negative or too large number
         * throws, and a non-number throws in int first.
         */
        inline fun <reified E : Enum<E>> enumAt(v: Any?): E =
            enumValues<E>().getOrNull(int(v)) ?: throw IllegalArgumentException("value($v) is not a ${E::class.java.simpleName}")

        /** An enum sent as its text value (or its ordinal). */
        fun <E : Enum<E>> textEnum(v: Any, entries: List<E>, text: (E) -> String): E =
            entries.firstOrNull { text(it) == v } ?: entries.getOrNull(int(v))
            ?: throw IllegalArgumentException("value($v)")

        /** The firmware: the bytes themselves, or the path of a firmware file. */
        fun firmware(v: Any?): ByteArray = when (v) {
            is ByteArray -> v
            is String -> java.io.File(v).readBytes()
            else -> throw IllegalArgumentException("value($v) is not a firmware")
        }

        /** A value in the forms that the message codec carries. */
        fun convert(value: Any?): Any? = when (value) {
            // Order matters. Codec types pass first, so Int, Long and Double keep their type,
            // while any other Number becomes a Double, and 1.5f goes out as 1.5. Enums with a text
            // value send that text, and other enums send their ordinal. Some toMap results are
            // converted again and others are sent as returned. A Pair becomes a map under
            // Args.slyPodChannel and Args.value, and an IntRange becomes a list such as [0, 100]
            // for 0..100. Map keys become strings, and anything unmatched goes out as its
            // toString.
            null, is Boolean, is Int, is Long, is Double, is String, is ByteArray -> value
            is Unit -> value
            is Number -> value.toDouble()
            is WheelFunction -> value.value
            is TriggerFunction -> value.value
            is TriggerHoldFunction -> value.value
            is CameraType -> value.value
            is PhotoAspectRatio -> value.toMap()
            is Enum<*> -> value.ordinal
            is AxisByte -> value.toMap()
            is AxisShort -> value.toMap()
            is AxisBoolean -> value.toMap()
            is com.jalrilio.blue.feature.system.BatteryInfo -> value.toMap()
            is Version -> value.toMap()
            is TimeLapseInfo -> convert(value.toMap())
            is TimeLapsePoint -> convert(value.toMap())
            is ColossusTargetPoint -> convert(value.toMap())
            is ControlEntity -> convert(value.toMap())
            is RunningInfo -> convert(value.toMap())
            is CalibrationResult -> convert(value.toMap())
            is BalanceCheckResult -> convert(value.toMap())
            is JoystickFunction -> convert(value.toMap())
            is JoystickSensitivity -> convert(value.toMap())
            is JoystickHabit -> convert(value.toMap())
            is ShutterTimeOption -> value.toMap()
            is Pair<*, *> -> mapOf(Args.slyPodChannel to convert(value.first), Args.value to convert(value.second))
            is IntRange -> listOf(value.first, value.last)
            is Map<*, *> -> value.entries.associate { it.key.toString() to convert(it.value) }
            is Iterable<*> -> value.map { convert(it) }
            else -> value.toString()
        }
    }
}
