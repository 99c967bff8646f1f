/*
 * Supplies the byte codes that code reading a Cmd gets from this variant. Each override replaces
 * an inherited value with a fixed literal. The nine group properties hold instances of the nested
 * classes below, and each of those overrides the matching Cmd group with its own sub-codes.
 * Everything is fixed when the object is built, so an instance never changes. Any member not
 * overridden here keeps the value CmdMC1 gives it.
 */
package com.jalrilio.blue.feature.cmd

/**
 * It is open so a subclass can override these values again, and it extends CmdMC1 rather than Cmd
 * directly.
 */
open class CmdMC3 : CmdMC1() {

    /**
     * Each group is created once per CmdMC3 and typed as the Cmd base group, so callers read
     * sub-codes without knowing the concrete nested class.
     */
    override val configurationCmd: Cmd.Configuration = Configuration()
    override val autoTuneCmd: Cmd.AutoTune = AutoTune()
    override val timeLapseCmd: Cmd.TimeLapse = TimeLapse()
    override val balanceCheckCmd: Cmd.BalanceCheck = BalanceCheck()
    override val inceptionControlCmd: Cmd.InceptionControl = InceptionControl()
    override val fpvControlCmd: Cmd.FPVControl = FPVControl()
    override val cameraControlCmd: Cmd.CameraControl = CameraControl()
    override val somatosensoryControlCmd: Cmd.SomatosensoryControl = SomatosensoryControl()
    override val quicklyFollowControlCmd: Cmd.QuicklyFollowModeControl = QuicklyFollowModeControl()

    /**
     * None of the thirteen top-level codes in this class repeats another, so within this set each
     * byte maps to a single name.
     */
    override val fpvMode: Byte = 10.toByte()

    override val autoTune: Byte = 16.toByte()

    override val balanceCheck: Byte = 17.toByte()

    override val balanceCheckResult: Byte = 18.toByte()

    override val configuration: Byte = 19.toByte()

    override val quickFollowMode: Byte = 20.toByte()

    override val inceptionMode: Byte = 32.toByte()

    override val timeLapseTripodMode: Byte = 53.toByte()

    override val somatosensoryCmd: Byte = 58.toByte()

    override val somatosensoryEuler: Byte = 59.toByte()

    override val trackingSpeed: Byte = 64.toByte()

    override val timeLapseFocusPosition: Byte = 99.toByte()

    /**
     * 120 lies within Byte's range of -128 to 127, so toByte keeps it as 120, while a literal
     * above 127 would wrap to a negative byte.
     */
    override val trackingPosition: Byte = 120.toByte()










    /**
     * Save and load codes for the same slot are consecutive: saveFirst is 5 and loadFirst is 6, on
     * up to loadThird at 10.
     */
    class Configuration : Cmd.Configuration() {
        override val reset: Byte = 2.toByte()

        override val saveFirst: Byte = 5.toByte()

        override val loadFirst: Byte = 6.toByte()

        override val saveSecond: Byte = 7.toByte()

        override val loadSecond: Byte = 8.toByte()

        override val saveThird: Byte = 9.toByte()

        override val loadThird: Byte = 10.toByte()
    }

    /**
     * AutoTune and BalanceCheck use the same values 1 to 6 for the same names, and 1 to 4 recur in
     * other groups, so a sub-code byte alone does not say which group it belongs to.
     */
    class AutoTune : Cmd.AutoTune() {
        override val modeControl: Byte = 1.toByte()

        override val start: Byte = 2.toByte()

        override val end: Byte = 3.toByte()

        override val unusable: Byte = 4.toByte()

        override val successful: Byte = 5.toByte()

        override val failure: Byte = 6.toByte()

    }

    /**
     * Unlike the other groups, these codes start at 25, and unusable is 48 rather than 4.
     */
    class TimeLapse : Cmd.TimeLapse() {
        override val trackRecordStart: Byte = 25.toByte()

        override val trackRecordStopped: Byte = 26.toByte()

        override val trackRecordFinish: Byte = 27.toByte()

        override val unusable: Byte = 48.toByte()

    }

    class BalanceCheck : Cmd.BalanceCheck() {
        override val modeControl: Byte = 1.toByte()

        override val start: Byte = 2.toByte()

        override val end: Byte = 3.toByte()

        override val unusable: Byte = 4.toByte()

        override val successful: Byte = 5.toByte()

        override val failure: Byte = 6.toByte()
    }

    class InceptionControl : Cmd.InceptionControl() {
        override val modeControl: Byte = 1.toByte()

        override val start: Byte = 2.toByte()

        override val end: Byte = 3.toByte()

        override val unusable: Byte = 4.toByte()
    }

    class FPVControl : Cmd.FPVControl() {
        override val modeControl: Byte = 1.toByte()

        override val start: Byte = 2.toByte()

        override val end: Byte = 3.toByte()

        override val unusable: Byte = 4.toByte()
    }

    /**
     * Here takePhoto is 1 and recordSwitch is 2, while CmdMC4 sets them to 7 and 6.
     */
    class CameraControl : Cmd.CameraControl() {

        override val takePhoto: Byte = 1.toByte()

        override val recordSwitch: Byte = 2.toByte()

        override val controlFocus: Byte = 3.toByte()
    }

    class SomatosensoryControl : Cmd.SomatosensoryControl() {
        override val modeControl: Byte = 1.toByte()

        override val start: Byte = 2.toByte()

        override val end: Byte = 3.toByte()

        override val unusable: Byte = 4.toByte()
    }

    /**
     * Only sub-codes 1 to 3 are set here, and any other member keeps the value from
     * Cmd.QuicklyFollowModeControl.
     */
    class QuicklyFollowModeControl : Cmd.QuicklyFollowModeControl() {
        override val modeControl: Byte = 1.toByte()

        override val start: Byte = 2.toByte()

        override val end: Byte = 3.toByte()
    }
}
