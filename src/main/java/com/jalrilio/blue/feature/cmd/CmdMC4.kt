/*
 * Defines another set of byte codes directly on Cmd, not through CmdMC1, so members left alone
 * take Cmd's values. Only three groups are replaced here, auto-tune, camera control and global,
 * each by a nested class. The top-level codes are fixed literals, many in consecutive runs such as
 * time-lapse 94 to 103 and panorama 106 to 111. All values are set at construction and never
 * change.
 */
package com.jalrilio.blue.feature.cmd

open class CmdMC4 : Cmd() {

    override val autoTuneCmd: Cmd.AutoTune = AutoTune()
    override val cameraControlCmd: Cmd.CameraControl = CameraControl()
    override val globalCmd: Cmd.Global = Global()






    /**
     * Several names shared with CmdMC3 carry other values here: autoTune is 66, not 16, and
     * inceptionMode is 62, not 32. The instance chosen therefore decides which byte a name yields.
     */
    override val calibrateGyro: Byte = 35.toByte()


    override val resetFactoryParams: Byte = 38.toByte()

    override val heart: Byte = 40.toByte()

    override val batteryInfo: Byte = 41.toByte()

    override val followSmoothness: Byte = 42.toByte()

    override val followMode: Byte = 43.toByte()

    /**
     * cameraControl 44 and cameraAction 57 are separate codes.
     */
    override val cameraControl: Byte = 44.toByte()

    override val joystickFunction: Byte = 51.toByte()

    override val joystickSensitivity: Byte = 52.toByte()

    override val joystickHabit: Byte = 53.toByte()

    override val horizontalOffset: Byte = 54.toByte()

    override val sysState: Byte = 55.toByte()

    override val cameraAction: Byte = 57.toByte()

    override val eulerAngle: Byte = 60.toByte()

    override val inceptionMode: Byte = 62.toByte()

    override val tracking: Byte = 63.toByte()

    override val autoTune: Byte = 66.toByte()


    override val motorOutput: Byte = 67.toByte()

    override val global: Byte = 78.toByte()

    override val somatosensoryCmd: Byte = 86.toByte()

    override val somatosensoryEuler: Byte = 87.toByte()

    override val timeLapseState: Byte = 94.toByte()

    override val timeLapseTripodMode: Byte = 95.toByte()

    override val timeLapseInterval: Byte = 96.toByte()

    override val timeLapseShutterTime: Byte = 97.toByte()

    override val timeLapseTotal: Byte = 98.toByte()

    override val timeLapsePointNum: Byte = 99.toByte()

    override val timeLapsePointTime: Byte = 100.toByte()

    override val timeLapsePointEuler: Byte = 101.toByte()

    override val timeLapseUptime: Byte = 102.toByte()

    override val timeLapseEuler: Byte = 103.toByte()

    override val panoramaState: Byte = 106.toByte()

    override val panoramaHorizontalInc: Byte = 107.toByte()

    override val panoramaHorizontalNum: Byte = 108.toByte()

    override val panoramaVerticalInc: Byte = 109.toByte()

    override val panoramaVerticalNum: Byte = 110.toByte()

    override val panoramaStayTime: Byte = 111.toByte()


    /**
     * The result codes are renumbered from CmdMC3's 5, 6 and 4 to successful 1, failure 2 and
     * unusable 3. Any member not set here keeps Cmd.AutoTune's value.
     */
    class AutoTune : Cmd.AutoTune() {

        override val successful: Byte = 1.toByte()

        override val failure: Byte = 2.toByte()

        override val unusable: Byte = 3.toByte()


    }


    /**
     * It is open so a subclass can extend it. takePhoto 7 follows recordSwitch 6, and controlFocus
     * is not set here.
     */
    open class CameraControl : Cmd.CameraControl() {

        override val recordSwitch: Byte = 6.toByte()

        override val takePhoto: Byte = 7.toByte()


    }


    /**
     * Codes 1 to 5 run without gaps and sleepAwake jumps to 10, so 6 to 9 are unused in this
     * class.
     */
    class Global : Cmd.Global() {


        override val moreMode: Byte = 1.toByte()

        override val inceptionMode: Byte = 2.toByte()

        override val trackingMode: Byte = 3.toByte()

        override val returnForward: Byte = 4.toByte()

        override val returnBackward: Byte = 5.toByte()

        override val sleepAwake: Byte = 10.toByte()


    }


}
