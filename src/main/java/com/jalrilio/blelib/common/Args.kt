/*
 * Holds the string constants used as names: parameter keys, then property names, then feature
 * names, in the order of the Chinese section headings. Every member is a Kotlin const val, so each
 * string is copied into the calling code at compile time, and changing a value means recompiling
 * every module that uses it. Most values repeat the constant's own name, while the feature group
 * uses PascalCase strings ending in Feature. A few constants in different groups hold identical
 * text, so where strings are compared or used as map keys those constants are indistinguishable.
 */
package com.jalrilio.blelib.common

/**
 * 参数命名尽量简洁，不要太过于臃肿。
 */
object Args {
    //--------------------参数名称-----------------------------------
    const val state = "state"

    /**
     * These four keys hold text identical to their constant names, so a key string met at runtime
     * can be traced back to its constant by a plain text search.
     */
    const val scannedDevices = "scannedDevices"
    const val connectStateChanges = "connectStateChanges"
    const val scanStateChanges = "scanStateChanges"
    const val bleStateChanges = "bleStateChanges"

    /**
     * timeoutMillis states its unit only in the key text; the string carries no unit itself, so
     * the code that writes the value and the code that reads it must both treat the number as
     * milliseconds.
     */
    const val deviceId = "deviceId"
    const val name = "name"
    const val nameFilter = "nameFilter"
    const val timeoutMillis = "timeoutMillis"

    const val serviceUUID = "serviceUUID"

    /**
     * The motion and path keys below follow the same rule: each value is the constant's name
     * verbatim, in camelCase, so renaming a constant without also editing its string leaves the
     * two out of step.
     */
    const val motionAxis = "motionAxis"
    const val pathPoint = "pathPoint"
    const val isSlowStart = "isSlowStart"
    const val duration = "duration"
    const val slowStartLevel = "slowStartLevel"
    const val slowStartTime = "slowStartTime"
    const val pan = "pan"
    const val tilt = "tilt"
    const val roll = "roll"
    /**
     * ttb and ltr are stored exactly as written: two short lowercase strings.
     */
    const val ttb = "ttb"
    const val ltr = "ltr"
    const val focusPosition = "focusPosition"
    const val totalLength = "totalLength"
    const val totalTime = "totalTime"
    /**
     * totalTime and alreadyTime hold the same strings as propertyTotalTime and propertyAlreadyTime
     * further down, so in a string-keyed map both constants of each pair address one and the same
     * entry.
     */
    const val moveTime = "moveTime"
    const val alreadyTime = "alreadyTime"
    const val awaitTime = "awaitTime"
    const val startRatio = "startRatio"
    const val endRatio = "endRatio"
    const val coefficient = "coefficient"
    const val frame = "frame"
    /**
     * isCapture keeps its "is" prefix inside the string, so the key text is "isCapture" and not
     * "capture".
     */
    const val isCapture = "isCapture"
    const val horizontalDegree = "horizontalDegree"
    const val verticalDegree = "verticalDegree"
    const val horizontalNum = "horizontalNum"
    const val verticalNum = "verticalNum"

    const val shutterTime = "shutterTime"
    const val cycle = "cycle"
    const val value = "value"
    const val index = "index"
    const val exposureTime = "exposureTime"
    /**
     * intervalTime holds the same text as propertyIntervalTime below; both resolve to
     * "intervalTime".
     */
    const val intervalTime = "intervalTime"
    const val total = "total"
    const val num = "num"
    /**
     * The four battery keys are distinct strings that share the "battery" prefix, so a lookup must
     * name the whole key and cannot match by that prefix alone.
     */
    const val batteryVoltage = "batteryVoltage"
    const val batteryPercent = "batteryPercent"
    const val batteryLevel = "batteryLevel"
    const val batteryIsCharging = "batteryIsCharging"
    const val program = "program"
    const val axisShort = "axisShort"
    const val description = "description"
    const val operatingMode = "operatingMode"
    const val data = "data"
    const val direction = "direction"
    const val length = "length"
    /**
     * euler holds "euler", the same text as propertyEuler in the property group.
     */
    const val euler = "euler"
    const val fps = "fps"
    const val red = "red"
    const val green = "green"
    const val blue = "blue"
    const val group = "group"
    const val segments = "segments"
    const val trackX = "trackX"
    const val trackY = "trackY"
    const val trackRotate = "trackRotate"

    const val address = "address"
    const val loopTimes = "loopTimes"
    const val slyPodChannel = "slyPodChannel"
    /**
     * Unlike caliAxis on the next line, caliType's value is not its own name: the string is
     * "calibrationType", and any text matching has to use that longer form.
     */
    const val caliType = "calibrationType"
    const val caliAxis = "caliAxis"
    const val calibrationResult = "calibrationResult"
    const val stopTime = "stopTime"
    /**
     * property holds the bare word "property", which differs from propertyCalibrate's value
     * "calibrateProperty"; the two do not collide.
     */
    const val property = "property"
    const val runningTime = "runningTime"


    const val firmware = "firmware"
    const val hardware = "hardware"
    const val product = "product"
    /**
     * The three version keys differ only by their word suffix, One, Two or Three, each spelled out
     * in letters in the string.
     */
    const val versionOne = "versionOne"
    const val versionTwo = "versionTwo"
    const val versionThree = "versionThree"

    //--------------------属性名称-----------------------------------
    const val propertyStart = "start"
    /**
     * From here the "property" prefix belongs only to the constant name, not to the value:
     * propertyStop holds just "stop", so the string alone carries nothing that marks it as a
     * property rather than a parameter key.
     */
    const val propertyStop = "stop"
    const val propertyPrepare = "prepare"
    const val propertyResult = "result"
    const val propertyQuery = "query"
    const val propertyConnectState = "connectState"
    const val propertyQuerySomatosensoryControl = "querySomatosensoryControl"
    const val propertySomatosensoryControl = "somatosensoryControl"
    const val propertySaveConfiguration = "saveConfiguration"
    const val propertyLoadConfiguration = "loadConfiguration"
    /**
     * propertyFactoryRest holds "resetFactory": the words in the value run in a different order
     * from the constant name, so a search by value must use "resetFactory".
     */
    const val propertyFactoryRest = "resetFactory"
    const val propertyStartTrack = "startTrack"
    const val propertyStopTrack = "stopTrack"
    const val propertyTakePhotos = "takePhotos"
    const val propertySwitchRecord = "switchRecord"
    const val propertyStartRecord = "startRecord"
    const val propertyStopRecord = "stopRecord"
    const val propertyStartPreview = "startPreview"
    const val propertyStopPreview = "stopPreview"
    const val propertySetTimeLapseData = "setTimeLapseData"
    const val propertySetParam = "setParam"
    const val propertyRequestParams = "requestParams"
    const val propertySaveParams = "saveParams"
    const val propertyResetParams = "resetParams"
    const val propertyResetData = "resetData"
    const val propertyBasicData = "basicData"
    const val propertyGroupData = "groupData"
    const val propertyFunctionState = "functionState"
    const val propertyControlSmoothness = "controlSmoothness"
    const val propertyFollowSmoothness = "followSmoothness"
    /**
     * Suffixes such as Int, OfInt and OfBoolean are part of the string itself, so
     * "followSmoothnessInt" and "followSmoothness" are two separate keys; the same applies to the
     * joystick and somatosensory variants below.
     */
    const val propertyFollowSmoothnessInt = "followSmoothnessInt"
    const val propertyFollowMode = "followMode"
    const val propertyInception = "inception"
    const val propertyInceptionSmoothness = "inceptionSmoothness"
    const val propertyInceptionSpeed = "inceptionSpeed"
    const val propertyJoystickSensitivity = "joystickSensitivity"
    const val propertyJoystickSensitivityOfInt = "joystickSensitivityOfInt"
    const val propertyWheelSensitivity = "wheelSensitivity"
    const val propertyWheelControl = "wheelControl"
    const val propertyWheelHabit = "wheelHabit"
    const val propertyManualPositionSensitivity = "manualPositionSensitivity"
    const val propertyFollowDeadAngle = "followDeadAngle"
    const val propertyOptions = "options"
    const val propertyOptionsTriple = "optionsTriple"
    const val propertyOptionsHold = "optionsHold"
    const val propertyOptionsOnce = "optionsOnce"
    const val propertyOptionsTwice = "optionsTwice"
    const val propertyOptionsSens = "optionsSens"
    const val propertyProfile = "profile"
    const val propertyCameraType = "cameraType"
    const val propertyHasCamera = "hasCamera"
    const val propertyAutomaticAdjustment = "automaticAdjustment"
    const val propertyAutoShutdown = "autoShutdown"
    const val propertyQuickFollow = "quickFollow"
    const val propertyQueryAll = "queryAll"
    const val propertyQueryTripodMode = "queryTripodMode"
    const val propertyKeyDef = "keyDef"
    const val propertyTakeSelf = "takeSelf"
    const val propertyHorizontalOffset = "horizontalOffset"
    const val propertyDialHabit = "dialHabit"
    const val propertyJoystickHabitOfBoolean = "joystickHabitOfBoolean"
    const val propertyJoystickHabit = "joystickHabit"
    const val propertyQueryTrackSpeed = "queryTrackSpeed"
    const val propertyRecenter = "recenter"
    const val propertyTrackSpeed = "trackSpeed"
    const val propertyPosition = "position"
    /**
     * propertyTotalTime and propertyAlreadyTime repeat the text of the parameter keys totalTime
     * and alreadyTime above.
     */
    const val propertyTotalTime = "totalTime"
    const val propertyAlreadyTime = "alreadyTime"
    const val propertyProgress = "progress"
    const val propertyJoystickSpeed = "joystickSpeed"
    const val propertyAccelerationSpeed = "accelerationSpeed"
    const val propertyVariableSpeed = "variableSpeed"
    const val propertySpeedLimit = "speedLimit"
    const val propertyControl = "control"
    const val propertyColossusControl = "colossusControl"
    const val propertyMotorOutputLevel = "motorOutputLevel"
    const val propertyMotorOutput = "motorOutput"
    const val propertyReadInfo = "readInfo"
    /**
     * propertyCalibrate's value puts "Property" at the end, "calibrateProperty", the only property
     * here whose string carries that word.
     */
    const val propertyCalibrate = "calibrateProperty"
    const val propertyPostureFineTuning = "postureFineTuning"
    /**
     * propertyAHRSCpk lowercases only the first letter in its value, "aHRSCpk", while
     * aHRSCpkFeature in the feature group keeps "AHRSCpkFeature" fully capitalised.
     */
    const val propertyAHRSCpk = "aHRSCpk"
    const val propertyPathNum = "pathNum"
    const val propertyAddPoint = "addPoint"
    /**
     * propertyIntervalTime shares its text, "intervalTime", with the intervalTime parameter key.
     */
    const val propertyIntervalTime = "intervalTime"
    const val propertyAddTimeLapsePath = "addTimeLapsePath"
    const val propertyTripodMode = "tripodMode"
    const val propertyReturnToZero = "returnToZero"
    const val propertyClear = "clear"
    const val propertyStopReturn = "stopReturn"
    const val propertyTrackState = "trackState"
    /**
     * The setTimeLapse family below differs only by the trailing word of each string, TotalTime,
     * IntervalTime, PathNum, PathTime, PathEuler and Focus, so every value is unique.
     */
    const val propertySetTimeLapseTotalTime = "setTimeLapseTotalTime"
    const val propertySetTimeLapseIntervalTime = "setTimeLapseIntervalTime"
    const val propertySetTimeLapsePathNum = "setTimeLapsePathNum"
    const val propertySetTimeLapsePathTime = "setTimeLapsePathTime"
    const val propertySetTimeLapsePathEuler = "setTimeLapsePathEuler"
    const val propertySetTimeLapseFocus = "setTimeLapseFocus"
    const val propertyEnterTimeLapse = "enterTimeLapse"
    const val propertyExitTimeLapse = "exitTimeLapse"
    const val propertyRunningInfo = "runningInfo"
    const val propertyTargetSpeed = "targetSpeed"
    const val propertyMotorFilter = "motorFilter"
    const val propertySystemStatus = "systemStatus"
    const val propertySystemStatusAwake = "systemStatusAwake"
    const val propertySystemStatusSleep = "systemStatusSleep"
    const val propertySilentMode = "silentMode"
    const val propertySpeedMode = "speedMode"
    const val propertyError = "error"
    const val propertyBattery = "battery"
    const val propertyVersion = "version"
    /**
     * propertyEuler holds "euler", the same text as the parameter key euler.
     */
    const val propertyEuler = "euler"
    const val propertyStatus = "status"
    /**
     * propertyRssi holds "rssi", which is also the value of MethodName.METHOD_NAME_READ_RSSI, so a
     * method name and a property name compare equal here.
     */
    const val propertyRssi = "rssi"
    const val propertyLightColor = "lightColor"
    const val propertyTimeLapseInfo = "timeLapseInfo"
    const val propertySetTimeLapseShutterTime = "setTimeLapseShutterTime"
    const val propertySetTimeLapseFPS = "setTimeLapseFPS"
    const val propertyQueryStatus = "queryStatus"


    /**
     * The exposure property names are stored in lowercase, so "iso" and "tv" must be matched in
     * that case; propertyNone holds "none".
     */
    const val propertyISO = "iso"
    const val propertyTV = "tv"
    const val propertyEV = "ev"
    const val propertyAV = "av"
    const val propertyNone = "none"

    /**
     * The four trigger names differ only by their last word, Twice, Once, Third or Hold.
     */
    const val propertyTriggerTwice = "triggerTwice"
    const val propertyTriggerOnce = "triggerOnce"
    const val propertyTriggerThird = "triggerThird"
    const val propertyTriggerHold = "triggerHold"

    const val propertyFocalLengthOptions = "focalLengthOptions"
    const val propertyOverlapRateOptions = "overlapRateOptions"
    const val propertyPhotoAspectRatioOptions = "photoAspectRatioOptions"
    const val propertySensorTypeOptions = "sensorTypeOptions"
    const val propertyIntervalTimeOptions = "intervalTimeOptions"
    const val propertyShutterTimeOptions = "shutterTimeOptions"
    const val propertyJoystickFunction = "joystickFunction"
    const val propertyProfileOptions = "profileOptions"
    const val propertySlypodStepControl = "slypodStepControl"
    const val propertySlypodStep = "slypodStep"
    /**
     * propertySlypodSegmentationSetData drops the slypod part in its value, holding
     * "segmentationSetData".
     */
    const val propertySlypodSegmentationSetData = "segmentationSetData"

    const val propertyManualPositionState = "manualPositionState"
    const val propertyManualPositionMode = "manualPositionMode"
    const val propertyTrackLocation = "trackLocation"
    /**
     * propertyFPVMode holds "fpvMode", with the upper-case letters of the name turned to lowercase
     * in the value.
     */
    const val propertyFPVMode = "fpvMode"

    const val propertyColossusTargetPoint = "colossusTargetPoint"
    const val propertySpeed = "speed"
    const val propertyBalanceCheckState = "balanceCheckState"
    const val propertyBalanceCheckResult = "balanceCheckResult"

    const val propertyControlTrack = "controlTrack"
    const val propertySomatosensoryEnable = "somatosensoryEnable"
    const val propertyQuerySomatosensorySmooth = "querySomatosensorySmooth"
    const val propertyQuerySomatosensoryEnable = "querySomatosensoryEnable"
    const val propertyQuerySomatosensoryEuler = "querySomatosensoryEuler"
    const val propertySomatosensorySmooth = "somatosensorySmooth"
    const val propertySomatosensorySmoothFlowOfInt = "somatosensorySmoothFlowOfInt"
    const val propertySomatosensoryEuler = "somatosensoryEuler"


    //slypod参数
    const val time = "time"
    /**
     * time and isRunning sit under the slypod heading yet live in the same object, so their
     * strings must not collide with any other key in it.
     */
    const val isRunning = "isRunning"

    //--------------------功能名称-----------------------------------
    const val aHRSCpkFeature = "AHRSCpkFeature"
    /**
     * autoShutdownFeature's value is "SlyPodAutoShutDownFeature", longer than its constant name
     * and with a capital D, so text matching must use that exact spelling.
     */
    const val autoShutdownFeature = "SlyPodAutoShutDownFeature"
    /**
     * The remaining feature values are the constant name with its first letter capitalised, for
     * example automaticAdjustmentFeature giving "AutomaticAdjustmentFeature".
     */
    const val automaticAdjustmentFeature = "AutomaticAdjustmentFeature"
    const val balanceCheckFeature = "BalanceCheckFeature"
    const val batteryFeature = "BatteryFeature"
    const val calibrationFeature = "CalibrationFeature"
    const val cameraFeature = "CameraFeature"
    const val colossusControlFeature = "ColossusControlFeature"
    const val controlSmoothnessFeature = "ControlSmoothnessFeature"
    const val dialControlFeature = "DialControlFeature"
    const val errorFeature = "ErrorFeature"
    const val eulerFeature = "EulerFeature"
    const val fPVFeature = "FPVFeature"
    const val followDeadAngleFeature = "FollowDeadAngleFeature"
    const val followModeFeature = "FollowModeFeature"
    const val followSmoothnessFeature = "FollowSmoothnessFeature"
    const val globalFeature = "GlobalFeature"
    const val heartFeature = "HeartFeature"
    const val horizontalOffsetFeature = "HorizontalOffsetFeature"
    const val inceptionFeature = "InceptionFeature"
    const val inceptionSmoothnessFeature = "InceptionSmoothnessFeature"
    const val inceptionSpeedFeature = "InceptionSpeedFeature"
    const val joystickControlFeature = "JoystickControlFeature"
    const val joystickSpeedModeFeature = "JoystickSpeedModeFeature"
    const val keyDefinitionFeature = "KeyDefinitionFeature"
    const val lightColorFeature = "LightColorFeature"
    const val manualPositionModeFeature = "ManualPositionModeFeature"
    const val manualPositionSensitivityFeature = "ManualPositionSensitivityFeature"
    const val motorFilterFeature = "MotorFilterFeature"
    const val motorOutputFeature = "MotorOutputFeature"
    const val motorOutputLevelFeature = "MotorOutputLevelFeature"
    const val parameterOperationFeature = "ParameterOperationFeature"
    const val postureFineTuningFeature = "PostureFineTuningFeature"
    const val quickFollowFeature = "QuickFollowFeature"
    const val slypodControlFeature = "SlypodControlFeature"
    const val slypodGradientStepControlFeature = "SlypodGradientStepControlFeature"
    const val slypodPositionFeature = "SlypodPositionFeature"
    const val slypodRunningInfoFeature = "SlypodRunningInfoFeature"
    const val slypodSegmentationControlFeature = "SlypodSegmentationControlFeature"
    const val slypodSpeedFeature = "SlypodSpeedFeature"
    const val slypodStepControlFeature = "SlypodStepControlFeature"
    const val somatosensoryControlFeature = "SomatosensoryControlFeature"
    const val speedModeFeature = "SpeedModeFeature"
    const val systemStateFeature = "SystemStateFeature"
    const val targetSpeedFeature = "TargetSpeedFeature"
    const val timeLapseFeature = "TimeLapseFeature"
    const val trackFeature = "TrackFeature"
    const val triggerControlFeature = "TriggerControlFeature"
    const val upgradeFeature = "UpgradeFeature"
    const val versionFeature = "VersionFeature"
    /**
     * The feature list runs alphabetically by constant name, so placing a new entry by that order
     * keeps the block easy to scan.
     */
    const val wheelControlFeature = "WheelControlFeature"
}
