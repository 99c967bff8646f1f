/*
 * Holds the byte codes of a device command protocol as open read-only properties, so a subclass
 * can override any value while callers keep reading codes through one Cmd reference. The top-level
 * members are single-byte codes. The properties near the end hold instances of nested classes that
 * group related sub-codes, such as global actions, system states, time-lapse steps and
 * configuration slots. Each Cmd instance builds its own copies of those nested objects when it is
 * constructed, and no state changes after that, so calls need no particular order. Many members
 * default to 0x00, so in this base class several names share one byte and that byte alone does not
 * identify a member.
 */
package com.jalrilio.blue.feature.cmd

/**
 * Every value is an open val with an initializer, so when a subclass overrides one, the base
 * initializer still fills its own backing field, but reads through any Cmd reference return the
 * override.
 */
open class Cmd {

    /**
     * Each entry uses Int.toByte(), which keeps only the low eight bits, so values up to 0x7F stay
     * positive and the inferred type of every property is Byte.
     */
    open val uid = 0x00.toByte()

    /**
     * The list mixes assigned codes with 0x00 defaults; the non-zero top-level codes, such as
     * connect 0x01, mechanicalAngle 0x02 and torqueMotor 0x03, are all distinct from each other in
     * this class.
     */
    open val heart = 0x00.toByte()
    open val setParam = 0x00.toByte()
    open val saveParam = 0x00.toByte()
    open val resetParam = 0x00.toByte()
    open val requestParams = 0x00.toByte()
    open val resetFactoryParams = 0x00.toByte()
    open val autoTune = 0x00.toByte()
    open val connect = 0x01.toByte()
    open val autoTuneResult = 0x00.toByte()
    open val balanceCheck = 0x00.toByte()
    open val balanceCheckResult = 0x00.toByte()
    open val mechanicalAngle = 0x02.toByte()
    /**
     * global (0x16) is a plain byte and is not linked in code to globalCmd, which holds the
     * separate Global table further down.
     */
    open val global = 0x16.toByte()
    open val panel = 0x15.toByte()
    open val oneKeyCali = 0x00.toByte()
    open val ahrsCpk = 0x0B.toByte()
    open val torqueMotor = 0x03.toByte()
    open val calibrateMechanicalAngle = 0x04.toByte()
    open val calibrateElectric = 0x05.toByte()
    open val colossusPoint = 0x00.toByte()
    open val colossusCmd = 0x00.toByte()
    open val motorOutput = 0x06.toByte()
    open val followMode = 0x07.toByte()
    open val quickFollowMode = 0x00.toByte()
    open val deadAngle = 0x08.toByte()
    open val trackingPosition = 0x13.toByte()
    open val trackingSpeed = 0x00.toByte()
    open val followSmoothness = 0x09.toByte()
    open val controlSmoothness = 0x0A.toByte()
    open val motorOutputLevel = 0x00.toByte()
    open val motorFilter = 0x00.toByte()
    open val motorSwitch = 0x00.toByte()
    open val motorProtect = 0x00.toByte()
    open val horizontalOffset = 0x00.toByte()
    open val inceptionMode = 0x00.toByte()
    open val wheelSensitivity = 0x00.toByte()
    open val joystickSpeed = 0x00.toByte()
    open val readInception = 0x00.toByte()
    open val calibrateAcc = 0x19.toByte()
    open val calibrateGyro = 0x1A.toByte()
    open val version = 0x18.toByte()
    open val sysState = 0x1D.toByte()
    open val fpvMode = 0x00.toByte()
    open val cameraUSB = 0x00.toByte()
    open val inceptionSpeed = 0x1F.toByte()
    open val inceptionSmooth = 0x20.toByte()
    open val joystickFunction = 0x00.toByte()
    open val magicMode = 0x00.toByte()
    open val joystickSensitivity = 0x00.toByte()
    open val wheelFunction = 0x00.toByte()
    open val manualPosEnable = 0x21.toByte()
    open val manualPosSensitivity = 0x22.toByte()
    open val batteryVoltage = 0x24.toByte()
    open val somatosensoryCmd = 0x00.toByte()
    open val focusPosition = 0x00.toByte()
    open val batteryInfo = 0x00.toByte()
    /**
     * cameraControl is the top-level byte 0x31, while cameraControlCmd below holds a CameraControl
     * object with its own sub-codes; the two members are independent.
     */
    open val cameraControl = 0x31.toByte()
    open val zoomCmd = 0x76.toByte()
    open val tracking = 0x77.toByte()
    open val bootDelay = 0x00.toByte()
    open val errorCmd = 0x00.toByte()
    open val cameraType = 0x00.toByte()
    open val tripodMode = 0x00.toByte()
    open val tripodSensitivity = 0x00.toByte()
    open val sleepAwake = 0x00.toByte()
    open val autoShutdown = 0x00.toByte()
    /**
     * 0x80 is above Byte.MAX_VALUE, so toByte() wraps it to -128; magicSpeed (0x81) becomes -127
     * and reCenter (0x90) becomes -112, so comparing one with an Int such as 0x80 needs toInt()
     * and 0xFF first, which turns -128 back into 128.
     */
    open val magicCommand = 0x80.toByte()
    open val eulerAngle = 0x27.toByte()
    open val endPointMax = 0x00.toByte()
    open val endPointMin = 0x00.toByte()
    open val crazyState = 0x00.toByte()
    open val attitudeTuning = 0x45.toByte()
    open val dialHabit = 0x00.toByte()
    open val joystickHabit = 0x00.toByte()
    open val wheelHabit = 0x00.toByte()
    open val extCtrlEnable = 0x00.toByte()
    open val magicSpeed = 0x81.toByte()
    open val extCtrlSpeed = 0x00.toByte()
    open val telescopicPosition = 0x00.toByte()
    open val elecFocusSpeed = 0x00.toByte()
    open val configuration = 0x00.toByte()
    open val queryCmd = 0x46.toByte()
    open val crazySwitch = 0x00.toByte()
    open val focusSpeed = 0x00.toByte()
    open val cameraAV = 0x00.toByte()
    open val cameraAVIncrease = 0x00.toByte()
    open val timeLapseTripodMode = 0x00.toByte()
    open val somatosensoryEnable = 0x00.toByte()
    open val somatosensorySmoothness = 0x00.toByte()
    open val somatosensoryEuler = 0x00.toByte()
    open val cameraEV = 0x00.toByte()
    open val cameraEVIncrease = 0x00.toByte()
    open val speedMode = 0x00.toByte()
    open val cameraISO = 0x00.toByte()
    open val cameraISOIncrease = 0x00.toByte()
    open val cameraTV = 0x00.toByte()
    open val cameraTVIncrease = 0x00.toByte()
    open val targetSpeed = 0x00.toByte()
    open val batteryPercentage = 0x33.toByte()
    /**
     * These members hold objects rather than bytes: each Cmd construction allocates a fresh
     * InceptionControl, CameraControl, BalanceCheck, FPVControl, AutoTune,
     * QuicklyFollowModeControl and SomatosensoryControl, and a subclass can supply its own
     * subclass of any of them by overriding the property.
     */
    open val inceptionControlCmd = InceptionControl()
    open val cameraControlCmd = CameraControl()
    open val balanceCheckCmd = BalanceCheck()
    open val fpvControlCmd = FPVControl()
    open val autoTuneCmd = AutoTune()
    open val quicklyFollowControlCmd = QuicklyFollowModeControl()
    open val somatosensoryControlCmd = SomatosensoryControl()
    open val panoramaState = 0x00.toByte()
    open val panoramaVerticalNum = 0x00.toByte()
    open val panoramaVerticalInc = 0x00.toByte()
    open val panoramaHorizontalNum = 0x00.toByte()
    open val panoramaHorizontalInc = 0x00.toByte()
    open val panoramaStayTime = 0x00.toByte()
    open val timeLapseMode = 0x00.toByte()
    open val timeLapseEuler = 0x00.toByte()
    open val timeLapseFocusPosition = 0x00.toByte()
    open val timeLapsePoint = 0x00.toByte()
    open val timeLapseScaffoldMode = 0x35.toByte()
    open val timeLapseState = 0x37.toByte()
    /**
     * The four trigger codes run consecutively from 0x53 to 0x56, while the triggerFunction
     * members after them stay at 0x00.
     */
    open val triggerHold = 0x53.toByte()
    open val triggerClickOne = 0x54.toByte()
    open val triggerClickTwo = 0x55.toByte()
    open val triggerClickThree = 0x56.toByte()
    open val triggerFunctionHold = 0x00.toByte()
    open val triggerFunctionOnce = 0x00.toByte()
    open val triggerFunctionTwice = 0x00.toByte()
    open val triggerFunctionThird = 0x00.toByte()
    open val cameraAction = 0x00.toByte()
    /**
     * The four slypod sub-command tables are created per instance like the other object-valued
     * members, and all their fields are 0x00 in the base classes.
     */
    open val slypodControlSub = SlypodControlSub()
    open val slypodGradientStepSub = SlypodGradientStepSub()
    open val slypodStepSub = SlypodStepSub()
    open val slypodSegmentSub = SlypodSegmentSub()

    /**
     * The members from here through reCenter all have non-zero codes: timeLapseInterval to
     * timeLapsePointNum run 0x28 to 0x2B, and timeLapseError (0x60) sits numerically between
     * timeLapseManager (0x5F) and timeLapsePointTime (0x61). The telescopic members after reCenter
     * stay at 0x00.
     */
    open val timeLapseManager = 0x5F.toByte()
    open val timeLapseInterval = 0x28.toByte()
    open val timeLapseTotal = 0x29.toByte()
    open val timeLapseUptime = 0x2A.toByte()
    open val timeLapsePointNum = 0x2B.toByte()
    open val timeLapseShutterTime = 0x34.toByte()
    open val timeLapseFPS = 0x36.toByte()
    open val targetEuler = 0x38.toByte()
    open val timeLapsePointTime = 0x61.toByte()
    open val timeLapsePointEuler = 0x62.toByte()
    open val timeLapseError = 0x60.toByte()
    open val reCenter = 0x90.toByte()
    open val telescopicCalibration = 0x00.toByte()
    open val telescopicSpeedLimit = 0x00.toByte()
    open val telescopicGradientStep = 0x00.toByte()
    open val telescopicStep = 0x00.toByte()
    open val telescopicSegmented = 0x00.toByte()
    open val telescopicAcceleration = 0x00.toByte()
    open val telescopicControl = 0x00.toByte()
    open val telescopicSpeed = 0x00.toByte()
    open val telescopicVariableSpeed = 0x00.toByte()
    open val telescopicColor = 0x00.toByte()

    /**
     * Codes inside these tables overlap with top-level codes, so a byte must be read against the
     * table it belongs to: 0x09 is followSmoothness at top level but inceptionMode in Global.
     */
    open val globalCmd = Global()
    open val systemStateCmd = SystemState()
    open val timeLapseCmd = TimeLapse()
    open val configurationCmd = Configuration()

    /**
     * The non-zero codes here are distinct and lie between 0x01 and 0x1D. The same-named
     * sleepAwake is 0x07 here but 0x00 at top level, so the two are separate values.
     */
    open class Global {
        open val returnForward = 0x01.toByte()
        open val returnBackward = 0x02.toByte()
        open val dormant = 0x1C.toByte()
        open val awaken = 0x1D.toByte()
        open val requestMonitor = 0x03.toByte()
        open val requestParam = 0x04.toByte()
        open val saveParam = 0x05.toByte()
        open val resetParam = 0x06.toByte()
        open val sleepAwake = 0x07.toByte()
        open val viewFinderSwitch = 0x00.toByte()
        open val focusMotorOn = 0x00.toByte()
        open val focusMotorOnSuccess = 0x00.toByte()
        open val focusMotorOff = 0x00.toByte()
        open val focusMotorOffSuccess = 0x00.toByte()
        open val focusCalibrateStartPoint = 0x00.toByte()
        open val focusCalibrateStartPointSuccess = 0x00.toByte()
        open val focusCalibrateEndPoint = 0x00.toByte()
        open val focusCalibrateEndPointSuccess = 0x00.toByte()
        // inceptionMode, trackingMode and speedFollowMode take consecutive codes 0x09 to 0x0B, and
        // 0x0C is not assigned in this class.
        open val inceptionMode = 0x09.toByte()
        open val trackingMode = 0x0A.toByte()
        open val speedFollowMode = 0x0B.toByte()
        open val moreMode = 0x00.toByte()
        open val recordSwitch = 0x00.toByte()
        // Begin and end codes come in pairs, 0x0D/0x0E for the 180 members and 0x0F/0x10 for the
        // 360 members.
        open val panorama180Begin = 0x0D.toByte()
        open val panorama180End = 0x0E.toByte()
        open val panorama360Begin = 0x0F.toByte()
        open val panorama360End = 0x10.toByte()
        open val startRecord = 0x00.toByte()
        open val stopRecord = 0x00.toByte()
        open val loadConfigOne = 0x00.toByte()
        open val loadConfigTwo = 0x00.toByte()
        open val loadConfigThree = 0x00.toByte()
        open val saveConfigOne = 0x00.toByte()
        open val saveConfigTwo = 0x00.toByte()
        open val saveConfigThree = 0x00.toByte()
        open val autoTune = 0x00.toByte()
        open val autoTuneError = 0x00.toByte()
        open val balanceCheck = 0x00.toByte()
        open val balanceCheckError = 0x00.toByte()
        // The time-lapse actions run consecutively from 0x15 to 0x1B, and dormant and awaken
        // continue the run at 0x1C and 0x1D.
        open val timeLapsePoint = 0x15.toByte()
        open val timeLapsePreview = 0x16.toByte()
        open val timeLapsePrepare = 0x17.toByte()
        open val timeLapseStartRecord = 0x18.toByte()
        open val timeLapseStopRecord = 0x19.toByte()
        open val timeLapseReset = 0x1A.toByte()
        open val timeLapseRead = 0x1B.toByte()
        open val resetFactoryParams = 0x00.toByte()
        open val cameraConnected = 0x00.toByte()
        open val cameraDisconnected = 0x00.toByte()
        open val focusConnected = 0x00.toByte()
        open val focusDisconnected = 0x00.toByte()
        open val focusFocusing = 0x00.toByte()
        open val takePhoto = 0x00.toByte()
        open val heart = 0x00.toByte()
        open val timeLapseEnter = 0x00.toByte()
        open val timeLapseExit = 0x00.toByte()
        open val timeLapseError = 0x00.toByte()
        open val timeLapseStartPreview = 0x00.toByte()
    }

    /**
     * The states ascend from 0x00 to 0x10 without repeats, and no member holds 0x06, so a state
     * byte of 0x06 matches none of them.
     */
    open class SystemState {
        open val init = 0x00.toByte()
        open val normal = 0x01.toByte()
        open val sleep = 0x02.toByte()
        open val inception = 0x03.toByte()
        open val track = 0x04.toByte()
        open val quickFollow = 0x05.toByte()
        open val reCenter = 0x07.toByte()
        open val takeSelf = 0x08.toByte()
        open val turnOff = 0x09.toByte()
        open val panorama = 0x0A.toByte()
        open val timeLapse = 0x0B.toByte()
        open val trackRecording = 0x0C.toByte()
        open val error = 0x0D.toByte()
        open val shareAxis = 0x0E.toByte()
        open val autoParam = 0x0F.toByte()
        open val balanceCheck = 0x10.toByte()
    }

    /**
     * The codes fall into three bands: 0x01 to 0x08 for the first eight members, 0x10 to 0x1B for
     * the begun, stopped and finished members, and 0x30 for unusable. The members left at 0x00
     * share that value with each other.
     */
    open class TimeLapse {
        open val enter = 0x01.toByte()
        open val exit = 0x02.toByte()
        open val select = 0x03.toByte()
        open val cancel = 0x04.toByte()
        open val reset = 0x05.toByte()
        open val toSelect = 0x06.toByte()
        open val toShoot = 0x07.toByte()
        open val toEnter = 0x08.toByte()
        open val index = 0x00.toByte()
        open val duration = 0x00.toByte()
        open val set = 0x00.toByte()
        open val start = 0x00.toByte()
        open val state = 0x00.toByte()
        open val euler = 0x00.toByte()
        open val preview = 0x00.toByte()
        open val focusPosition = 0x00.toByte()
        open val zeroBegun = 0x10.toByte()
        open val zeroStopped = 0x11.toByte()
        open val zeroFinished = 0x12.toByte()
        open val previewBegun = 0x13.toByte()
        open val previewStopped = 0x14.toByte()
        open val previewFinished = 0x15.toByte()
        open val recordBegun = 0x16.toByte()
        open val recordStopped = 0x17.toByte()
        open val readState = 0x00.toByte()
        /**
         * Declaration order here does not follow numeric order, because readState (0x00) sits
         * between recordStopped (0x17) and recordFinished (0x18).
         */
        open val recordFinished = 0x18.toByte()
        open val trackRecordStart = 0x19.toByte()
        open val trackRecordStopped = 0x1A.toByte()
        open val trackRecordFinish = 0x1B.toByte()
        open val unusable = 0x30.toByte()
    }

    /**
     * Every member is 0x00 in this base class, so the seven codes hold the same value unless a
     * subclass overrides them.
     */
    open class Configuration {
        open val loadFirst = 0x00.toByte()
        open val loadSecond = 0x00.toByte()
        open val loadThird = 0x00.toByte()
        open val saveFirst = 0x00.toByte()
        open val saveSecond = 0x00.toByte()
        open val saveThird = 0x00.toByte()
        open val reset = 0x00.toByte()
    }

    // region 子命令
    open class InceptionControl {
        /**
         * The modeControl, start and end names recur in each mode-control class below, all at
         * 0x00. Each class is separate, so overriding a value in one leaves the same name in the
         * others unchanged.
         */
        open val modeControl = 0x00.toByte()
        open val start = 0x00.toByte()
        open val end = 0x00.toByte()
        open val unusable = 0x00.toByte()
    }

    /**
     * BalanceCheck and AutoTune add successful and failure on top of the shared start/end pattern.
     */
    open class BalanceCheck {
        open val modeControl = 0x00.toByte()
        open val start = 0x00.toByte()
        open val end = 0x00.toByte()
        open val successful = 0x00.toByte()
        open val failure = 0x00.toByte()
        open val unusable = 0x00.toByte()
    }

    open class FPVControl {
        open val modeControl = 0x00.toByte()
        open val start = 0x00.toByte()
        open val end = 0x00.toByte()
        open val unusable = 0x00.toByte()
    }

    open class AutoTune {
        open val modeControl = 0x00.toByte()
        open val start = 0x00.toByte()
        open val end = 0x00.toByte()
        open val successful = 0x00.toByte()
        open val failure = 0x00.toByte()
        open val unusable = 0x00.toByte()
    }

    /**
     * The codes run without gaps from 0x01 to 0x16, four per key in the order single, double,
     * triple and long for up, down, left, right and center, then the two dial directions. Key
     * index k (up 0 through center 4) and variant v (single 0 through long 3) give 4k+v+1; for
     * example, right long is 4·3+3+1 = 16 = 0x10. No Cmd property creates a GimbalKey, so an
     * instance has to be made directly or through a subclass.
     */
    open class GimbalKey {
        open val clickUp = 0x01.toByte()
        open val clickUpDouble = 0x02.toByte()
        open val clickUpTriple = 0x03.toByte()
        open val clickUpLong = 0x04.toByte()
        open val clickDown = 0x05.toByte()
        open val clickDownDouble = 0x06.toByte()
        open val clickDownTriple = 0x07.toByte()
        open val clickDownLong = 0x08.toByte()
        open val clickLeft = 0x09.toByte()
        open val clickLeftDouble = 0x0A.toByte()
        open val clickLeftTriple = 0x0B.toByte()
        open val clickLeftLong = 0x0C.toByte()
        open val clickRight = 0x0D.toByte()
        open val clickRightDouble = 0x0E.toByte()
        open val clickRightTriple = 0x0F.toByte()
        open val clickRightLong = 0x10.toByte()
        open val clickCenter = 0x11.toByte()
        open val clickCenterDouble = 0x12.toByte()
        open val clickCenterTriple = 0x13.toByte()
        open val clickCenterLong = 0x14.toByte()
        open val dialClockwise = 0x15.toByte()
        open val dialCounterclockwise = 0x16.toByte()
    }

    /**
     * Unlike the other mode-control classes, this one has no unusable member, only modeControl,
     * start and end.
     */
    open class QuicklyFollowModeControl {
        open val modeControl = 0x00.toByte()
        open val start = 0x00.toByte()
        open val end = 0x00.toByte()
    }

    open class SomatosensoryControl {
        open val modeControl = 0x00.toByte()
        open val start = 0x00.toByte()
        open val end = 0x00.toByte()
        open val unusable = 0x00.toByte()
    }

    /**
     * The slypod classes declare Byte explicitly, which gives the same type that the other members
     * infer from toByte().
     */
    open class SlypodControlSub {
        open val mode: Byte = 0x00.toByte()
        open val state: Byte = 0x00.toByte()
        open val direction: Byte = 0x00.toByte()
        open val slow: Byte = 0x00.toByte()
    }

    open class SlypodStepSub {
        open val set: Byte = 0x00.toByte()
        open val state: Byte = 0x00.toByte()
        open val start: Byte = 0x00.toByte()
        open val stop: Byte = 0x00.toByte()
        open val prepare: Byte = 0x00.toByte()
        open val linkage: Byte = 0x00.toByte()
    }

    open class SlypodSegmentSub {
        open val set: Byte = 0x00.toByte()
        open val state: Byte = 0x00.toByte()
        open val prepare: Byte = 0x00.toByte()
        open val start: Byte = 0x00.toByte()
        open val stop: Byte = 0x00.toByte()
        open val count: Byte = 0x00.toByte()
    }

    open class SlypodGradientStepSub {
        /**
         * setBasicData and setGroupData are separate codes from prepare, start, stop and clear,
         * though all six are 0x00 in this base class.
         */
        open val setBasicData: Byte = 0x00.toByte()
        open val prepare: Byte = 0x00.toByte()
        open val start: Byte = 0x00.toByte()
        open val stop: Byte = 0x00.toByte()
        open val setGroupData: Byte = 0x00.toByte()
        open val clear: Byte = 0x00.toByte()
    }

    open class CameraControl {
        /**
         * These sub-codes belong to the object held by cameraControlCmd, and they are independent
         * of the top-level cameraControl byte 0x31.
         */
        open val recordSwitch = 0x00.toByte()
        open val takePhoto = 0x00.toByte()
        open val controlFocus = 0x00.toByte()
    }
    //endregion
}
