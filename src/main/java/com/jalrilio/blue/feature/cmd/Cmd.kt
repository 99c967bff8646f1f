package com.jalrilio.blue.feature.cmd

/**
 * Command and sub-command codes as signed Bytes. They are instance vals rather than const, so each
 * Cmd holds its own copies. Members sharing a value compare equal: a received 0x00 matches every
 * member set to 0x00, and a when over them takes the first matching branch.
 */
class Cmd {

    val uid = 0x00.toByte()

    val heart = 0x00.toByte()
    val setParam = 0x00.toByte()
    val saveParam = 0x00.toByte()
    val resetParam = 0x00.toByte()
    val requestParams = 0x00.toByte()
    val resetFactoryParams = 0x00.toByte()
    val autoTune = 0x00.toByte()
    /**
     * Among the top-level members, the codes 0x01 through 0x0B each appear exactly once (connect
     * through ahrsCpk), so a byte in that range identifies a single member.
     */
    val connect = 0x01.toByte()
    val autoTuneResult = 0x00.toByte()
    val balanceCheck = 0x00.toByte()
    val balanceCheckResult = 0x00.toByte()
    val mechanicalAngle = 0x02.toByte()
    val global = 0x16.toByte()
    val panel = 0x15.toByte()
    val oneKeyCali = 0x00.toByte()
    val ahrsCpk = 0x0B.toByte()
    val torqueMotor = 0x03.toByte()
    val calibrateMechanicalAngle = 0x04.toByte()
    val calibrateElectric = 0x05.toByte()
    val colossusPoint = 0x00.toByte()
    val colossusCmd = 0x00.toByte()
    val motorOutput = 0x06.toByte()
    val followMode = 0x07.toByte()
    val quickFollowMode = 0x00.toByte()
    val deadAngle = 0x08.toByte()
    val trackingPosition = 0x13.toByte()
    val trackingSpeed = 0x00.toByte()
    val followSmoothness = 0x09.toByte()
    val controlSmoothness = 0x0A.toByte()
    val motorOutputLevel = 0x00.toByte()
    val motorFilter = 0x00.toByte()
    val motorSwitch = 0x00.toByte()
    val motorProtect = 0x00.toByte()
    val horizontalOffset = 0x00.toByte()
    val inceptionMode = 0x00.toByte()
    val wheelSensitivity = 0x00.toByte()
    val joystickSpeed = 0x00.toByte()
    val readInception = 0x00.toByte()
    val calibrateAcc = 0x19.toByte()
    val calibrateGyro = 0x1A.toByte()
    val version = 0x18.toByte()
    val sysState = 0x1D.toByte()
    val fpvMode = 0x00.toByte()
    val cameraUSB = 0x00.toByte()
    val inceptionSpeed = 0x1F.toByte()
    val inceptionSmooth = 0x20.toByte()
    val joystickFunction = 0x00.toByte()
    val magicMode = 0x00.toByte()
    val joystickSensitivity = 0x00.toByte()
    val wheelFunction = 0x00.toByte()
    val manualPosEnable = 0x21.toByte()
    val manualPosSensitivity = 0x22.toByte()
    val batteryVoltage = 0x24.toByte()
    val somatosensoryCmd = 0x00.toByte()
    val focusPosition = 0x00.toByte()
    val batteryInfo = 0x00.toByte()
    val cameraControl = 0x31.toByte()
    val zoomCmd = 0x76.toByte()
    val tracking = 0x77.toByte()
    val bootDelay = 0x00.toByte()
    val errorCmd = 0x00.toByte()
    val cameraType = 0x00.toByte()
    val tripodMode = 0x00.toByte()
    val tripodSensitivity = 0x00.toByte()
    val sleepAwake = 0x00.toByte()
    val autoShutdown = 0x00.toByte()
    /**
     * 0x80 becomes -128 as a Kotlin Byte, 0x81 becomes -127 and 0x90 becomes -112. A byte read as
     * an unsigned Int (128) must go through toByte() before it is compared here, or the comparison
     * never matches.
     */
    val magicCommand = 0x80.toByte()
    val eulerAngle = 0x27.toByte()
    val endPointMax = 0x00.toByte()
    val endPointMin = 0x00.toByte()
    val crazyState = 0x00.toByte()
    val attitudeTuning = 0x45.toByte()
    val dialHabit = 0x00.toByte()
    val joystickHabit = 0x00.toByte()
    val wheelHabit = 0x00.toByte()
    val extCtrlEnable = 0x00.toByte()
    val magicSpeed = 0x81.toByte()
    val extCtrlSpeed = 0x00.toByte()
    val telescopicPosition = 0x00.toByte()
    val elecFocusSpeed = 0x00.toByte()
    val configuration = 0x00.toByte()
    val queryCmd = 0x46.toByte()
    val crazySwitch = 0x00.toByte()
    val focusSpeed = 0x00.toByte()
    val cameraAV = 0x00.toByte()
    val cameraAVIncrease = 0x00.toByte()
    val timeLapseTripodMode = 0x00.toByte()
    val somatosensoryEnable = 0x00.toByte()
    val somatosensorySmoothness = 0x00.toByte()
    val somatosensoryEuler = 0x00.toByte()
    val cameraEV = 0x00.toByte()
    val cameraEVIncrease = 0x00.toByte()
    val speedMode = 0x00.toByte()
    val cameraISO = 0x00.toByte()
    val cameraISOIncrease = 0x00.toByte()
    val cameraTV = 0x00.toByte()
    val cameraTVIncrease = 0x00.toByte()
    val targetSpeed = 0x00.toByte()
    val batteryPercentage = 0x33.toByte()
    val inceptionControlCmd = InceptionControl()
    val cameraControlCmd = CameraControl()
    val balanceCheckCmd = BalanceCheck()
    val fpvControlCmd = FPVControl()
    val autoTuneCmd = AutoTune()
    val quicklyFollowControlCmd = QuicklyFollowModeControl()
    val somatosensoryControlCmd = SomatosensoryControl()
    val panoramaState = 0x00.toByte()
    val panoramaVerticalNum = 0x00.toByte()
    val panoramaVerticalInc = 0x00.toByte()
    val panoramaHorizontalNum = 0x00.toByte()
    val panoramaHorizontalInc = 0x00.toByte()
    val panoramaStayTime = 0x00.toByte()
    val timeLapseMode = 0x00.toByte()
    val timeLapseEuler = 0x00.toByte()
    val timeLapseFocusPosition = 0x00.toByte()
    val timeLapsePoint = 0x00.toByte()
    val timeLapseScaffoldMode = 0x35.toByte()
    val timeLapseState = 0x37.toByte()
    /**
     * Trigger codes are consecutive: hold is 0x53, and n clicks is 0x53 + n, so three clicks gives
     * 0x56.
     */
    val triggerHold = 0x53.toByte()
    val triggerClickOne = 0x54.toByte()
    val triggerClickTwo = 0x55.toByte()
    val triggerClickThree = 0x56.toByte()
    val triggerFunctionHold = 0x00.toByte()
    val triggerFunctionOnce = 0x00.toByte()
    val triggerFunctionTwice = 0x00.toByte()
    val triggerFunctionThird = 0x00.toByte()
    val cameraAction = 0x00.toByte()
    val slypodControlSub = SlypodControlSub()
    val slypodGradientStepSub = SlypodGradientStepSub()
    val slypodStepSub = SlypodStepSub()
    val slypodSegmentSub = SlypodSegmentSub()

    val timeLapseManager = 0x5F.toByte()
    /**
     * The time-lapse settings run 0x28 to 0x2B in the order interval, total, uptime, point count.
     * Shutter time, scaffold mode, FPS, state and target euler follow at 0x34 to 0x38.
     */
    val timeLapseInterval = 0x28.toByte()
    val timeLapseTotal = 0x29.toByte()
    val timeLapseUptime = 0x2A.toByte()
    val timeLapsePointNum = 0x2B.toByte()
    val timeLapseShutterTime = 0x34.toByte()
    val timeLapseFPS = 0x36.toByte()
    val targetEuler = 0x38.toByte()
    val timeLapsePointTime = 0x61.toByte()
    val timeLapsePointEuler = 0x62.toByte()
    val timeLapseError = 0x60.toByte()
    val reCenter = 0x90.toByte()
    val telescopicCalibration = 0x00.toByte()
    val telescopicSpeedLimit = 0x00.toByte()
    val telescopicGradientStep = 0x00.toByte()
    val telescopicStep = 0x00.toByte()
    val telescopicSegmented = 0x00.toByte()
    val telescopicAcceleration = 0x00.toByte()
    val telescopicControl = 0x00.toByte()
    val telescopicSpeed = 0x00.toByte()
    val telescopicVariableSpeed = 0x00.toByte()
    val telescopicColor = 0x00.toByte()

    /**
     * These holder objects are created once per Cmd. The nested classes are not inner, so they can
     * also be built without a Cmd.
     */
    val globalCmd = Global()
    val systemStateCmd = SystemState()
    val timeLapseCmd = TimeLapse()
    val configurationCmd = Configuration()

    class Global {
        val returnForward = 0x01.toByte()
        val returnBackward = 0x02.toByte()
        // The pair dormant (0x1C) and awaken (0x1D) is separate from sleepAwake (0x07).
        val dormant = 0x1C.toByte()
        val awaken = 0x1D.toByte()
        val requestMonitor = 0x03.toByte()
        val requestParam = 0x04.toByte()
        val saveParam = 0x05.toByte()
        val resetParam = 0x06.toByte()
        val sleepAwake = 0x07.toByte()
        val viewFinderSwitch = 0x00.toByte()
        val focusMotorOn = 0x00.toByte()
        val focusMotorOnSuccess = 0x00.toByte()
        val focusMotorOff = 0x00.toByte()
        val focusMotorOffSuccess = 0x00.toByte()
        val focusCalibrateStartPoint = 0x00.toByte()
        val focusCalibrateStartPointSuccess = 0x00.toByte()
        val focusCalibrateEndPoint = 0x00.toByte()
        val focusCalibrateEndPointSuccess = 0x00.toByte()
        val inceptionMode = 0x09.toByte()
        val trackingMode = 0x0A.toByte()
        val speedFollowMode = 0x0B.toByte()
        val moreMode = 0x00.toByte()
        val recordSwitch = 0x00.toByte()
        // Each panorama end code is its begin code plus one: 0x0D/0x0E for 180 and 0x0F/0x10 for
        // 360.
        val panorama180Begin = 0x0D.toByte()
        val panorama180End = 0x0E.toByte()
        val panorama360Begin = 0x0F.toByte()
        val panorama360End = 0x10.toByte()
        val startRecord = 0x00.toByte()
        val stopRecord = 0x00.toByte()
        val loadConfigOne = 0x00.toByte()
        val loadConfigTwo = 0x00.toByte()
        val loadConfigThree = 0x00.toByte()
        val saveConfigOne = 0x00.toByte()
        val saveConfigTwo = 0x00.toByte()
        val saveConfigThree = 0x00.toByte()
        val autoTune = 0x00.toByte()
        val autoTuneError = 0x00.toByte()
        val balanceCheck = 0x00.toByte()
        val balanceCheckError = 0x00.toByte()
        // The time-lapse steps go from 0x15 to 0x1B in the order point, preview, prepare, start,
        // stop, reset, read.
        val timeLapsePoint = 0x15.toByte()
        val timeLapsePreview = 0x16.toByte()
        val timeLapsePrepare = 0x17.toByte()
        val timeLapseStartRecord = 0x18.toByte()
        val timeLapseStopRecord = 0x19.toByte()
        val timeLapseReset = 0x1A.toByte()
        val timeLapseRead = 0x1B.toByte()
        val resetFactoryParams = 0x00.toByte()
        val cameraConnected = 0x00.toByte()
        val cameraDisconnected = 0x00.toByte()
        val focusConnected = 0x00.toByte()
        val focusDisconnected = 0x00.toByte()
        val focusFocusing = 0x00.toByte()
        val takePhoto = 0x00.toByte()
        val heart = 0x00.toByte()
        val timeLapseEnter = 0x00.toByte()
        val timeLapseExit = 0x00.toByte()
        val timeLapseError = 0x00.toByte()
        val timeLapseStartPreview = 0x00.toByte()
    }

    /**
     * States run from 0x00 to 0x10, and no member holds 0x06, so a state byte of 0x06 matches none
     * of them.
     */
    class SystemState {
        val init = 0x00.toByte()
        val normal = 0x01.toByte()
        val sleep = 0x02.toByte()
        val inception = 0x03.toByte()
        val track = 0x04.toByte()
        val quickFollow = 0x05.toByte()
        val reCenter = 0x07.toByte()
        val takeSelf = 0x08.toByte()
        val turnOff = 0x09.toByte()
        val panorama = 0x0A.toByte()
        val timeLapse = 0x0B.toByte()
        val trackRecording = 0x0C.toByte()
        val error = 0x0D.toByte()
        val shareAxis = 0x0E.toByte()
        val autoParam = 0x0F.toByte()
        val balanceCheck = 0x10.toByte()
    }

    /**
     * Two ranges are used here. Control actions take 0x01 to 0x08, and progress reports take 0x10
     * to 0x1B (zero, preview, record, then track record). A byte can be sorted into one range
     * before it is matched by name.
     */
    class TimeLapse {
        val enter = 0x01.toByte()
        val exit = 0x02.toByte()
        val select = 0x03.toByte()
        val cancel = 0x04.toByte()
        val reset = 0x05.toByte()
        val toSelect = 0x06.toByte()
        val toShoot = 0x07.toByte()
        val toEnter = 0x08.toByte()
        val index = 0x00.toByte()
        val duration = 0x00.toByte()
        val set = 0x00.toByte()
        val start = 0x00.toByte()
        val state = 0x00.toByte()
        val euler = 0x00.toByte()
        val preview = 0x00.toByte()
        val focusPosition = 0x00.toByte()
        val zeroBegun = 0x10.toByte()
        val zeroStopped = 0x11.toByte()
        val zeroFinished = 0x12.toByte()
        val previewBegun = 0x13.toByte()
        val previewStopped = 0x14.toByte()
        val previewFinished = 0x15.toByte()
        val recordBegun = 0x16.toByte()
        val recordStopped = 0x17.toByte()
        val readState = 0x00.toByte()
        val recordFinished = 0x18.toByte()
        val trackRecordStart = 0x19.toByte()
        val trackRecordStopped = 0x1A.toByte()
        val trackRecordFinish = 0x1B.toByte()
        /**
         * 0x30 lies outside both ranges, so it cannot be mistaken for an action or a progress
         * report.
         */
        val unusable = 0x30.toByte()
    }

    class Configuration {
        val loadFirst = 0x00.toByte()
        val loadSecond = 0x00.toByte()
        val loadThird = 0x00.toByte()
        val saveFirst = 0x00.toByte()
        val saveSecond = 0x00.toByte()
        val saveThird = 0x00.toByte()
        val reset = 0x00.toByte()
    }

    // region 子命令
    class InceptionControl {
        val modeControl = 0x00.toByte()
        val start = 0x00.toByte()
        val end = 0x00.toByte()
        val unusable = 0x00.toByte()
    }

    class BalanceCheck {
        val modeControl = 0x00.toByte()
        val start = 0x00.toByte()
        val end = 0x00.toByte()
        val successful = 0x00.toByte()
        val failure = 0x00.toByte()
        val unusable = 0x00.toByte()
    }

    class FPVControl {
        val modeControl = 0x00.toByte()
        val start = 0x00.toByte()
        val end = 0x00.toByte()
        val unusable = 0x00.toByte()
    }

    class AutoTune {
        val modeControl = 0x00.toByte()
        val start = 0x00.toByte()
        val end = 0x00.toByte()
        val successful = 0x00.toByte()
        val failure = 0x00.toByte()
        val unusable = 0x00.toByte()
    }

    /**
     * Codes are grouped by direction (up, down, left, right, center), with four variants each
     * (single, double, triple, long). The code equals direction × 4 + variant + 1. For example,
     * clickLeftTriple is 2 × 4 + 2 + 1 = 11 = 0x0B.
     */
    class GimbalKey {
        val clickUp = 0x01.toByte()
        val clickUpDouble = 0x02.toByte()
        val clickUpTriple = 0x03.toByte()
        val clickUpLong = 0x04.toByte()
        val clickDown = 0x05.toByte()
        val clickDownDouble = 0x06.toByte()
        val clickDownTriple = 0x07.toByte()
        val clickDownLong = 0x08.toByte()
        val clickLeft = 0x09.toByte()
        val clickLeftDouble = 0x0A.toByte()
        val clickLeftTriple = 0x0B.toByte()
        val clickLeftLong = 0x0C.toByte()
        val clickRight = 0x0D.toByte()
        val clickRightDouble = 0x0E.toByte()
        val clickRightTriple = 0x0F.toByte()
        val clickRightLong = 0x10.toByte()
        val clickCenter = 0x11.toByte()
        val clickCenterDouble = 0x12.toByte()
        val clickCenterTriple = 0x13.toByte()
        val clickCenterLong = 0x14.toByte()
        /**
         * The dial codes come right after the last key code, 0x14.
         */
        val dialClockwise = 0x15.toByte()
        val dialCounterclockwise = 0x16.toByte()
    }

    class QuicklyFollowModeControl {
        val modeControl = 0x00.toByte()
        val start = 0x00.toByte()
        val end = 0x00.toByte()
    }

    class SomatosensoryControl {
        val modeControl = 0x00.toByte()
        val start = 0x00.toByte()
        val end = 0x00.toByte()
        val unusable = 0x00.toByte()
    }

    class SlypodControlSub {
        val mode: Byte = 0x00.toByte()
        val state: Byte = 0x00.toByte()
        val direction: Byte = 0x00.toByte()
        val slow: Byte = 0x00.toByte()
    }

    class SlypodStepSub {
        val set: Byte = 0x00.toByte()
        val state: Byte = 0x00.toByte()
        val start: Byte = 0x00.toByte()
        val stop: Byte = 0x00.toByte()
        val prepare: Byte = 0x00.toByte()
        val linkage: Byte = 0x00.toByte()
    }

    class SlypodSegmentSub {
        val set: Byte = 0x00.toByte()
        val state: Byte = 0x00.toByte()
        val prepare: Byte = 0x00.toByte()
        val start: Byte = 0x00.toByte()
        val stop: Byte = 0x00.toByte()
        val count: Byte = 0x00.toByte()
    }

    class SlypodGradientStepSub {
        val setBasicData: Byte = 0x00.toByte()
        val prepare: Byte = 0x00.toByte()
        val start: Byte = 0x00.toByte()
        val stop: Byte = 0x00.toByte()
        val setGroupData: Byte = 0x00.toByte()
        val clear: Byte = 0x00.toByte()
    }

    class CameraControl {
        val recordSwitch = 0x00.toByte()
        val takePhoto = 0x00.toByte()
        val controlFocus = 0x00.toByte()
    }
    //endregion
}
