/*
 * Converts device data objects to and from string-keyed maps that hold only numbers, booleans,
 * lists and nested maps. The toMap extensions flatten an object into named keys, turning nested
 * axes into their own maps and enums into ordinals or their value property. The mapTo extensions
 * go the other way from an Any, returning null when it is not a map. Some readers fall back to
 * defaults for missing or mistyped keys, while most give up with null through the reified parse
 * helper. Composite readers reuse the axis and segmentation readers for their inner maps.
 */
package com.jalrilio.blelib.ext

import android.util.Log

import com.jalrilio.blue.Version
import com.jalrilio.blue.data.Axis
import com.jalrilio.blue.data.AxisBoolean
import com.jalrilio.blue.data.AxisByte
import com.jalrilio.blue.data.AxisShort
import com.jalrilio.blue.feature.function.BalanceCheckResult
import com.jalrilio.blue.feature.function.CalibrationResult
import com.jalrilio.blue.feature.function.ColossusParam
import com.jalrilio.blue.feature.function.ColossusTargetPoint
import com.jalrilio.blue.feature.function.JoystickFunction
import com.jalrilio.blue.feature.function.JoystickHabit
import com.jalrilio.blue.feature.function.JoystickSensitivity
import com.jalrilio.blue.feature.function.PhotoAspectRatio
import com.jalrilio.blue.feature.function.TimeLapseInfo
import com.jalrilio.blue.feature.function.TimeLapsePoint
import com.jalrilio.blue.feature.function.slypod.ControlEntity
import com.jalrilio.blue.feature.function.slypod.Direction
import com.jalrilio.blue.feature.function.slypod.GradientGroupData
import com.jalrilio.blue.feature.function.slypod.GradientStepBasicData
import com.jalrilio.blue.feature.function.slypod.OperatingMode
import com.jalrilio.blue.feature.function.slypod.RunningInfo
import com.jalrilio.blue.feature.function.slypod.SegmentationData
import com.jalrilio.blue.feature.function.slypod.SegmentationInfo
import com.jalrilio.blue.feature.function.slypod.SlowStartLevel
import com.jalrilio.blue.feature.function.slypod.StepBasicData
import com.jalrilio.blue.feature.system.BatteryInfo

fun BatteryInfo.toMap(): Map<String, Any?> = mapOf(
    "batteryIsCharging" to isCharging,
    "batteryLevel" to level,
    "batteryPercent" to percent,
    "batteryVoltage" to voltage
)

/**
 * The three version parts are sent in order under versionOne, versionTwo and versionThree.
 */
fun Version.toMap(): Map<String, Any?> = mapOf(
    "versionOne" to one,
    "versionTwo" to two,
    "versionThree" to three
)

fun AxisByte.toMap(): Map<String, Any?> = mapOf(
    "roll" to roll,
    "tilt" to tilt,
    "pan" to pan
)

fun AxisShort.toMap(): Map<String, Any?> = mapOf(
    "roll" to roll,
    "tilt" to tilt,
    "pan" to pan
)

fun AxisBoolean.toMap(): Map<String, Any?> = mapOf(
    "roll" to roll,
    "tilt" to tilt,
    "pan" to pan
)

/**
 * All three keys must hold a Double; an Int such as 5 fails the cast, so the whole result is null.
 */
fun Any.mapToAxisShort(): AxisShort? {
    if (this !is Map<*, *>)
        return null
    val roll = this["roll"] as? Double
    val tilt = this["tilt"] as? Double
    val pan = this["pan"] as? Double
    return if (roll == null || tilt == null || pan == null) null else AxisShort(roll, tilt, pan)
}

/**
 * Returns null unless roll, tilt and pan are all present as Boolean.
 */
fun Any.mapToAxisBoolean(): AxisBoolean? {
    if (this !is Map<*, *>)
        return null
    val roll = this["roll"] as? Boolean
    val tilt = this["tilt"] as? Boolean
    val pan = this["pan"] as? Boolean
    return if (roll == null || tilt == null || pan == null) null else AxisBoolean(roll, tilt, pan)
}

/**
 * Reads Ints and narrows them with toByte, which keeps only the low eight bits: 200 becomes -56
 * and 256 becomes 0. A Long or Double value fails the cast and gives null.
 */
fun Any.mapToAxisByte(): AxisByte? {
    if (this !is Map<*, *>)
        return null
    val roll = this["roll"] as? Int
    val tilt = this["tilt"] as? Int
    val pan = this["pan"] as? Int
    return if (roll == null || tilt == null || pan == null) null else AxisByte(roll.toByte(), tilt.toByte(), pan.toByte())
}

/**
 * Never returns null for a map: a missing or non-Int index, duration or focusPosition becomes 0,
 * and an unreadable euler becomes AxisShort().
 */
fun Any.mapToTimeLapsePoint(): TimeLapsePoint? {
    if (this !is Map<*, *>)
        return null
    val index: Int = this["index"] as? Int ?: 0
    val duration: Int = this["duration"] as? Int ?: 0
    val focusPosition: Int = this["focusPosition"] as? Int ?: 0
    val euler = this["euler"]?.mapToAxisShort() ?: AxisShort()

    return TimeLapsePoint(index, duration, focusPosition, euler)
}

/**
 * pointNum is sent under "num", and the keys of pathPoints are dropped, so the list follows that
 * map's value iteration order.
 */
fun TimeLapseInfo.toMap(): Map<String, Any?> = mapOf(
    "intervalTime" to intervalTime,
    "totalTime" to totalTime,
    "shutterTime" to shutterTime,
    "fps" to fps,
    "num" to pointNum,
    "alreadyTime" to alreadyTime,
    "euler" to euler.toMap(),
    "pathPoint" to pathPoints.values.map { it.toMap() }.toList()
)

/**
 * Uses the same keys that mapToTimeLapsePoint reads, so its output can be read back into a
 * TimeLapsePoint.
 */
fun TimeLapsePoint.toMap() =
    mapOf(
        "index" to index,
        "duration" to duration,
        "focusPosition" to focusPosition,
        "euler" to euler.toMap()
    )

// Yields null when the value is not a T.
inline fun <reified T> parse(v: Any?): T? {
    // Because T is reified, the cast checks the value's actual class at run time; for example, a
    // Long passed to parse<Int> gives null and is not converted.
    return v as? T
}

fun ColossusTargetPoint.toMap(): Map<String, Any?> = mapOf(
    "index" to index,
    "euler" to euler.toMap()
)

/**
 * Both fields are required. The constructor takes euler before index.
 */
fun Any.mapToColossusTargetPoint(): ColossusTargetPoint? {
    if (this !is Map<*, *>)
        return null
    val index = parse<Int>(this["index"]) ?: return null
    val euler = this["euler"]?.mapToAxisShort() ?: return null
    return ColossusTargetPoint(euler, index)
}

/**
 * All five Int fields are required, and any one that is missing or has a wrong type gives null.
 */
fun Any.mapToColossusParam(): ColossusParam? {
    if (this !is Map<*, *>)
        return null
    val horizontalDegree = parse<Int>(this["horizontalDegree"]) ?: return null
    val verticalDegree = parse<Int>(this["verticalDegree"]) ?: return null
    val horizontalNum = parse<Int>(this["horizontalNum"]) ?: return null
    val verticalNum = parse<Int>(this["verticalNum"]) ?: return null
    val intervalTime = parse<Int>(this["intervalTime"]) ?: return null
    return ColossusParam(horizontalDegree, verticalDegree, horizontalNum, verticalNum, intervalTime)
}

/**
 * Enums are sent as ordinals, and mapToControlEntity indexes values() with those same numbers.
 */
fun ControlEntity.toMap(): Map<String, Any?> = mapOf(
    "direction" to direction.ordinal,
    "operatingMode" to mode.ordinal,
    "isRunning" to isRunning,
    "isSlowStart" to isSlowStart
)

/**
 * Direction and mode default to ordinal 0 when missing or not Int. They are resolved before the
 * booleans, so an out-of-range ordinal throws an index exception instead of returning null, even
 * when the booleans are missing.
 */
fun Any.mapToControlEntity(): ControlEntity? {
    if (this !is Map<*, *>)
        return null
    val direction = Direction.values()[(this["direction"] as? Int) ?: 0]
    val mode = OperatingMode.values()[(this["operatingMode"] as? Int) ?: 0]
    val isRunning = parse<Boolean>(this["isRunning"]) ?: return null
    val isSlowStart = parse<Boolean>(this["isSlowStart"]) ?: return null
    return ControlEntity(mode, direction, isRunning, isSlowStart)
}

/**
 * A missing cycle counts as false, but a present non-Boolean cycle gives null. Items in data that
 * cannot be read are dropped by mapNotNull, so a list of three entries with one bad entry yields
 * two infos.
 */
fun Any.mapToSegmentationData(): SegmentationData? {
    if (this !is Map<*, *>)
        return null
    val cycle = this["cycle"] ?: false
    val dataList = this["data"] ?: return null
    if (dataList !is List<*> || cycle !is Boolean)
        return null
    val infos = dataList.mapNotNull { it?.mapToSegmentationInfo() }.toList()
    Log.i("TAG", "mapToSegmentationData s:" + infos.size)
    return SegmentationData(infos, cycle)
}

/**
 * The input is logged before the type check. Both ratios must arrive as Double and are narrowed to
 * Float. Direction and slowStartLevel are ordinals, and an out-of-range value throws.
 */
fun Any.mapToSegmentationInfo(): SegmentationInfo? {
    Log.i("TAG", "mapToSegmentationInfo v:" + this)
    if (this !is Map<*, *>)
        return null
    val index = parse<Int>(this["index"]) ?: return null
    val duration = parse<Int>(this["duration"]) ?: return null
    val startRatio = parse<Double>(this["startRatio"]) ?: return null
    val endRatio = parse<Double>(this["endRatio"]) ?: return null
    val direction = parse<Int>(this["direction"]) ?: return null
    val slowStartLevel = parse<Int>(this["slowStartLevel"]) ?: return null
    return SegmentationInfo(index, Direction.values()[direction], startRatio.toFloat(), endRatio.toFloat(), duration, SlowStartLevel.values()[slowStartLevel])
}

/**
 * state and mode are sent as ordinals, and the counters and times pass through unchanged.
 */
fun RunningInfo.toMap(): Map<String, Any?> = mapOf(
    "state" to state.ordinal,
    "index" to index,
    "total" to total,
    "runningTime" to runningTime,
    "totalTime" to totalTime,
    "operatingMode" to mode.ordinal,
    "slowStartTime" to slowStartTime
)

/**
 * All six fields are required.
 */
fun Any.mapToStepBasicData(): StepBasicData? {
    if (this !is Map<*, *>)
        return null
    val length = parse<Int>(this["length"]) ?: return null
    val frame = parse<Int>(this["frame"]) ?: return null
    val stopTime = parse<Int>(this["stopTime"]) ?: return null
    val moveTime = parse<Int>(this["moveTime"]) ?: return null
    val loopTimes = parse<Int>(this["loopTimes"]) ?: return null
    val isCapture = parse<Boolean>(this["isCapture"]) ?: return null
    return StepBasicData(length, frame, stopTime, moveTime, loopTimes, isCapture)
}

/**
 * The key totalLength fills length, and the constructor takes frame first.
 */
fun Any.mapToGradientStepBasicData(): GradientStepBasicData? {
    if (this !is Map<*, *>)
        return null
    val length = parse<Int>(this["totalLength"]) ?: return null
    val frame = parse<Int>(this["frame"]) ?: return null
    val exposureTime = parse<Int>(this["exposureTime"]) ?: return null
    val intervalTime = parse<Int>(this["intervalTime"]) ?: return null
    val cycle = parse<Int>(this["cycle"]) ?: return null
    val isCapture = parse<Boolean>(this["isCapture"]) ?: return null
    val group = parse<Int>(this["group"]) ?: return null
    return GradientStepBasicData(frame, length, exposureTime, intervalTime, cycle, isCapture, group)
}

/**
 * The value under "segments" is passed as step, in positional order index, step, time.
 */
fun Any.mapToGradientStepGroupData(): GradientGroupData? {
    if (this !is Map<*, *>)
        return null
    val index = parse<Int>(this["index"]) ?: return null
    val time = parse<Int>(this["time"]) ?: return null
    val step = parse<Int>(this["segments"]) ?: return null
    return GradientGroupData(index, step, time)
}

/**
 * axis is nullable, so caliAxis is null when the result carries no axis.
 */
fun CalibrationResult.toMap(): Map<String, Any?> = mapOf(
    "calibrationType" to type.ordinal,
    "calibrationResult" to state.ordinal,
    "caliAxis" to axis?.ordinal
)

/**
 * Sends each axis's value property rather than its ordinal.
 */
fun BalanceCheckResult.toMap(): Map<String, Any?> = mapOf(
    "pan" to pan.value,
    "tilt" to tilt.value,
    "roll" to roll.value
)

fun JoystickFunction.toMap(): Map<String, Any?> = mapOf(
    "ltr" to ltr.value,
    "ttb" to ttb.value
)

/**
 * The numbers are used as indexes into Axis.values(), and an out-of-range index throws.
 */
fun Any.mapToJoystickFunction(): JoystickFunction? {
    if (this !is Map<*, *>)
        return null
    val ltr = parse<Int>(this["ltr"]) ?: return null
    val ttb = parse<Int>(this["ttb"]) ?: return null
    return JoystickFunction(Axis.values()[ltr], Axis.values()[ttb])
}

fun JoystickSensitivity.toMap(): Map<String, Any?> =
    mapOf(
        "ltr" to ltr,
        "ttb" to ttb
    )

/**
 * Both Int values are required, and they are passed on unchanged.
 */
fun Any.mapToJoystickSensitivity(): JoystickSensitivity? {
    if (this !is Map<*, *>)
        return null
    val ltr = parse<Int>(this["ltr"]) ?: return null
    val ttb = parse<Int>(this["ttb"]) ?: return null
    return JoystickSensitivity(ltr, ttb)
}

fun JoystickHabit.toMap(): Map<String, Any?> = mapOf(
    "ltr" to ltr,
    "ttb" to ttb
)

/**
 * Both directions must be Boolean, or the result is null.
 */
fun Any.mapToJoystickHabit(): JoystickHabit? {
    if (this !is Map<*, *>)
        return null
    val ltr = parse<Boolean>(this["ltr"]) ?: return null
    val ttb = parse<Boolean>(this["ttb"]) ?: return null
    return JoystickHabit(ltr, ttb)
}

/**
 * Applies to any List<Int>. Fewer than three items give an empty map, and items after the third
 * are ignored: [255, 0, 128] gives red 255, green 0 and blue 128.
 */
fun List<Int>.toMap(): Map<String, Any?> {
    if (this.size < 3)
        return mapOf()
    return mapOf(
        "red" to this[0],
        "green" to this[1],
        "blue" to this[2]
    )
}

/**
 * Both fields pass through unchanged.
 */
fun PhotoAspectRatio.toMap(): Map<String, Any?> = mapOf(
    "coefficient" to coefficient,
    "description" to description
)
