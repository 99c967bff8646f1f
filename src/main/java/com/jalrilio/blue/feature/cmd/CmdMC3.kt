package com.jalrilio.blue.feature.cmd

/**
 * Command bytes for this model. Any member not overridden here keeps CmdMC1's value. A feature
 * whose byte differs on this model must be overridden here.
 */
open class CmdMC3 : CmdMC1() {

    /**
     * Each sub-command table is built once per CmdMC3 instance. The getters below return that same
     * object on every call, so callers can keep the reference.
     */
    private val configurationCmd: Cmd.Configuration = Configuration()
    private val autoTuneCmd: Cmd.AutoTune = AutoTune()
    private val timeLapseCmd: Cmd.TimeLapse = TimeLapse()
    private val balanceCheckCmd: Cmd.BalanceCheck = BalanceCheck()
    private val inceptionControlCmd: Cmd.InceptionControl = InceptionControl()
    private val fpvControlCmd: Cmd.FPVControl = FPVControl()
    private val cameraControlCmd: Cmd.CameraControl = CameraControl()
    private val somatosensoryControlCmd: Cmd.SomatosensoryControl = SomatosensoryControl()
    private val quicklyFollowControlCmd: Cmd.QuicklyFollowModeControl = QuicklyFollowModeControl()

    /**
     * Every top-level value here is below 128, so toByte() keeps it as written. A code of 128 or
     * more would become negative; for example, 200 becomes -56.
     */
    override fun getFpvMode(): Byte {
        return 10.toByte()
    }

    override fun getAutoTune(): Byte {
        return 16.toByte()
    }

    override fun getBalanceCheck(): Byte {
        return 17.toByte()
    }

    override fun getBalanceCheckResult(): Byte {
        return 18.toByte()
    }

    override fun getConfiguration(): Byte {
        return 19.toByte()
    }

    override fun getQuickFollowMode(): Byte {
        return 20.toByte()
    }

    override fun getInceptionMode(): Byte {
        return 32.toByte()
    }

    override fun getTimeLapseTripodMode(): Byte {
        return 53.toByte()
    }

    override fun getSomatosensoryCmd(): Byte {
        return 58.toByte()
    }

    override fun getSomatosensoryEuler(): Byte {
        return 59.toByte()
    }

    override fun getTrackingSpeed(): Byte {
        return 64.toByte()
    }

    override fun getTimeLapseFocusPosition(): Byte {
        return 99.toByte()
    }

    override fun getTrackingPosition(): Byte {
        return 120.toByte()
    }

    override fun getConfigurationCmd(): Cmd.Configuration {
        return configurationCmd
    }

    override fun getAutoTuneCmd(): Cmd.AutoTune {
        return autoTuneCmd
    }

    override fun getTimeLapseCmd(): Cmd.TimeLapse {
        return timeLapseCmd
    }

    override fun getBalanceCheckCmd(): Cmd.BalanceCheck {
        return balanceCheckCmd
    }

    override fun getInceptionControlCmd(): Cmd.InceptionControl {
        return inceptionControlCmd
    }

    override fun getFpvControlCmd(): Cmd.FPVControl {
        return fpvControlCmd
    }

    override fun getCameraControlCmd(): Cmd.CameraControl {
        return cameraControlCmd
    }

    override fun getSomatosensoryControlCmd(): Cmd.SomatosensoryControl {
        return somatosensoryControlCmd
    }

    override fun getQuicklyFollowControlCmd(): Cmd.QuicklyFollowModeControl {
        return quicklyFollowControlCmd
    }

    /**
     * Sub-command bytes are read within their parent command. That is why 1 to 4 recur across the
     * groups below, and only the parent byte tells them apart. It is also why 10 appears both here
     * and as the FPV mode command.
     */
    class Configuration : Cmd.Configuration() {
        override fun getReset(): Byte {
            return 2.toByte()
        }

        /**
         * Save and load slots alternate from 5: first slot 5/6, second 7/8, third 9/10.
         */
        override fun getSaveFirst(): Byte {
            return 5.toByte()
        }

        override fun getLoadFirst(): Byte {
            return 6.toByte()
        }

        override fun getSaveSecond(): Byte {
            return 7.toByte()
        }

        override fun getLoadSecond(): Byte {
            return 8.toByte()
        }

        override fun getSaveThird(): Byte {
            return 9.toByte()
        }

        override fun getLoadThird(): Byte {
            return 10.toByte()
        }
    }

    /**
     * On this model AutoTune and BalanceCheck use identical numbering from 1 to 6. CmdMC4 numbers
     * its auto-tune results differently, so these codes cannot be carried over between models.
     */
    class AutoTune : Cmd.AutoTune() {
        override fun getModeControl(): Byte {
            return 1.toByte()
        }

        override fun getStart(): Byte {
            return 2.toByte()
        }

        override fun getEnd(): Byte {
            return 3.toByte()
        }

        override fun getUnusable(): Byte {
            return 4.toByte()
        }

        override fun getSuccessful(): Byte {
            return 5.toByte()
        }

        override fun getFailure(): Byte {
            return 6.toByte()
        }

    }

    /**
     * Track-record codes start at 25, and unusable is 48 here rather than the 4 used by the other
     * control groups.
     */
    class TimeLapse : Cmd.TimeLapse() {
        override fun getTrackRecordStart(): Byte {
            return 25.toByte()
        }

        override fun getTrackRecordStopped(): Byte {
            return 26.toByte()
        }

        override fun getTrackRecordFinish(): Byte {
            return 27.toByte()
        }

        override fun getUnusable(): Byte {
            return 48.toByte()
        }

    }

    class BalanceCheck : Cmd.BalanceCheck() {
        override fun getModeControl(): Byte {
            return 1.toByte()
        }

        override fun getStart(): Byte {
            return 2.toByte()
        }

        override fun getEnd(): Byte {
            return 3.toByte()
        }

        override fun getUnusable(): Byte {
            return 4.toByte()
        }

        override fun getSuccessful(): Byte {
            return 5.toByte()
        }

        override fun getFailure(): Byte {
            return 6.toByte()
        }
    }

    class InceptionControl : Cmd.InceptionControl() {
        override fun getModeControl(): Byte {
            return 1.toByte()
        }

        override fun getStart(): Byte {
            return 2.toByte()
        }

        override fun getEnd(): Byte {
            return 3.toByte()
        }

        override fun getUnusable(): Byte {
            return 4.toByte()
        }
    }

    class FPVControl : Cmd.FPVControl() {
        override fun getModeControl(): Byte {
            return 1.toByte()
        }

        override fun getStart(): Byte {
            return 2.toByte()
        }

        override fun getEnd(): Byte {
            return 3.toByte()
        }

        override fun getUnusable(): Byte {
            return 4.toByte()
        }
    }

    /**
     * Camera actions use 1 to 3 on this model, while CmdMC4 uses 7 for photo and 6 for record.
     */
    class CameraControl : Cmd.CameraControl() {

        override fun getTakePhoto(): Byte {
            return 1.toByte()
        }

        override fun getRecordSwitch(): Byte {
            return 2.toByte()
        }

        override fun getControlFocus(): Byte {
            return 3.toByte()
        }
    }

    class SomatosensoryControl : Cmd.SomatosensoryControl() {
        override fun getModeControl(): Byte {
            return 1.toByte()
        }

        override fun getStart(): Byte {
            return 2.toByte()
        }

        override fun getEnd(): Byte {
            return 3.toByte()
        }

        override fun getUnusable(): Byte {
            return 4.toByte()
        }
    }

    class QuicklyFollowModeControl : Cmd.QuicklyFollowModeControl() {
        override fun getModeControl(): Byte {
            return 1.toByte()
        }

        override fun getStart(): Byte {
            return 2.toByte()
        }

        override fun getEnd(): Byte {
            return 3.toByte()
        }
    }
}
