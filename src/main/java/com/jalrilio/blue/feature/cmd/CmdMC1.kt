/*
 * Supplies a command-code table as Cmd byte overrides, in an outer table plus three nested tables:
 * Global, TimeLapse and CameraControl. Each nested table is a separate code space, reached through
 * its own property (globalCmd, timeLapseCmd, cameraControlCmd). The same byte can therefore mean
 * different things in different tables, as 0x30 is motorFilter outside and focusFocusing in
 * Global. Any property not overridden here falls back to Cmd's definition.
 */
package com.jalrilio.blue.feature.cmd

/**
 * The class is open, and in Kotlin its override vals are open too unless marked final, so a
 * subclass can replace single codes and inherit the rest.
 */
open class CmdMC1 : Cmd() {
    override val somatosensoryEnable: Byte = 0x0c
    override val somatosensorySmoothness: Byte = 0x0d
    override val wheelFunction: Byte = 0x2e
    override val motorFilter: Byte = 0x30
    override val cameraType: Byte = 0x32
    override val batteryPercentage: Byte = 0x33
    override val timeLapseShutterTime: Byte = 0x34
    override val timeLapsePoint: Byte = 0x35
    override val targetSpeed: Byte = 0x39
    override val focusSpeed: Byte = 0x3a
    override val cameraISO: Byte = 0x3c
    override val cameraAV: Byte = 0x3d
    override val cameraTV: Byte = 0x3e
    override val cameraEV: Byte = 0x3f
    override val motorOutputLevel: Byte = 0x40
    override val cameraISOIncrease: Byte = 0x41
    override val cameraAVIncrease: Byte = 0x42
    override val cameraTVIncrease: Byte = 0x43
    override val cameraEVIncrease: Byte = 0x44

    /**
     * After cameraEVIncrease's 0x44 the codes jump to 0x4e, then run without gaps or repeats up to
     * tripodSensitivity at 0x5d.
     */
    override val joystickFunction: Byte = 0x4e
    override val joystickSensitivity: Byte = 0x4f
    override val joystickHabit: Byte = 0x50
    override val wheelSensitivity: Byte = 0x51
    override val wheelHabit: Byte = 0x52
    override val triggerFunctionHold: Byte = 0x53
    override val triggerFunctionOnce: Byte = 0x54
    override val triggerFunctionTwice: Byte = 0x55
    override val triggerFunctionThird: Byte = 0x56
    override val tripodMode: Byte = 0x57
    override val balanceCheckResult: Byte = 0x58
    override val dialHabit: Byte = 0x59
    override val focusPosition: Byte = 0x5a
    override val errorCmd: Byte = 0x5b
    override val elecFocusSpeed: Byte = 0x5c
    override val tripodSensitivity: Byte = 0x5d


    /**
     * Inside this class, Global() resolves to the nested CmdMC1.Global rather than Cmd.Global. The
     * type annotation names Cmd.Global so the property still overrides the base one.
     */
    override val globalCmd: Cmd.Global = Global()

    class Global : Cmd.Global() {
        override val takePhoto: Byte = 0x11
        override val startRecord: Byte = 0x12
        override val stopRecord: Byte = 0x13
        override val resetFactoryParams: Byte = 0x14
        override val recordSwitch: Byte = 0x20
        override val timeLapseError: Byte = 0x21
        override val timeLapseEnter: Byte = 0x22
        override val timeLapseExit: Byte = 0x23
        override val timeLapseStartPreview: Byte = 0x24
        override val focusMotorOff: Byte = 0x25
        override val focusMotorOffSuccess: Byte = 0x26
        override val focusMotorOn: Byte = 0x27
        override val focusMotorOnSuccess: Byte = 0x28
        override val focusCalibrateStartPoint: Byte = 0x29
        override val focusCalibrateStartPointSuccess: Byte = 0x2a
        override val focusCalibrateEndPoint: Byte = 0x2b
        override val focusCalibrateEndPointSuccess: Byte = 0x2c
        override val cameraConnected: Byte = 0x2d
        override val cameraDisconnected: Byte = 0x2e
        override val focusConnected: Byte = 0x2f
        override val focusFocusing: Byte = 0x30
        override val viewFinderSwitch: Byte = 0x31
        // After viewFinderSwitch's 0x31 the codes jump to 0x3c, leaving 0x32 to 0x3b unassigned in
        // this nested class. They then run consecutively up to balanceCheckError at 0x46.
        override val focusDisconnected: Byte = 0x3c
        override val saveConfigOne: Byte = 0x3d
        override val loadConfigOne: Byte = 0x3e
        override val saveConfigTwo: Byte = 0x3f
        override val loadConfigTwo: Byte = 0x40
        override val saveConfigThree: Byte = 0x41
        override val loadConfigThree: Byte = 0x42
        override val autoTune: Byte = 0x43
        override val autoTuneError: Byte = 0x44
        override val balanceCheck: Byte = 0x45
        override val balanceCheckError: Byte = 0x46
    }

    /**
     * Time-lapse codes here run 0x01 to 0x04 and overlap other tables; for example, euler 0x02
     * equals CameraControl.recordSwitch.
     */
    override val timeLapseCmd: Cmd.TimeLapse = TimeLapse()

    class TimeLapse : Cmd.TimeLapse() {
        override val index: Byte = 0x01
        override val euler: Byte = 0x02
        override val duration: Byte = 0x03
        override val focusPosition: Byte = 0x04

    }

    /**
     * takePhoto and recordSwitch appear both here and in Global with different bytes (0x01/0x02
     * versus 0x11/0x20), so which holder is read decides the code.
     */
    override val cameraControlCmd: Cmd.CameraControl = CameraControl()

    class CameraControl : Cmd.CameraControl() {
        override val takePhoto: Byte = 0x01
        override val recordSwitch: Byte = 0x02
    }
}
