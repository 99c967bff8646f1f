package com.jalrilio.blue.feature.cmd

/**
 * This class extends Cmd directly rather than CmdMC1, so any member not overridden takes Cmd's
 * value, not CmdMC3's. The same byte can mean different things on each model. For example, 53 is
 * joystick habit here but time-lapse tripod mode in CmdMC3. Likewise, 99 is the time-lapse point
 * count here but the focus position there.
 */
open class CmdMC4 : Cmd() {

    /**
     * Each table is built once per instance, and the getters return the same object every time.
     */
    private val autoTuneCmd: Cmd.AutoTune = AutoTune()
    private val cameraControlCmd: Cmd.CameraControl = CameraControl()
    private val globalCmd: Cmd.Global = Global()

    override fun getAutoTuneCmd(): Cmd.AutoTune {
        return autoTuneCmd
    }

    override fun getCameraControlCmd(): Cmd.CameraControl {
        return cameraControlCmd
    }


    override fun getGlobalCmd(): Cmd.Global {
        return globalCmd
    }


    override fun getCalibrateGyro(): Byte {
        return 35.toByte()
    }


    override fun getResetFactoryParams(): Byte {
        return 38.toByte()
    }

    override fun getHeart(): Byte {
        return 40.toByte()
    }

    override fun getBatteryInfo(): Byte {
        return 41.toByte()
    }

    override fun getFollowSmoothness(): Byte {
        return 42.toByte()
    }

    override fun getFollowMode(): Byte {
        return 43.toByte()
    }

    override fun getCameraControl(): Byte {
        return 44.toByte()
    }

    override fun getJoystickFunction(): Byte {
        return 51.toByte()
    }

    override fun getJoystickSensitivity(): Byte {
        return 52.toByte()
    }

    override fun getJoystickHabit(): Byte {
        return 53.toByte()
    }

    override fun getHorizontalOffset(): Byte {
        return 54.toByte()
    }

    override fun getSysState(): Byte {
        return 55.toByte()
    }

    override fun getCameraAction(): Byte {
        return 57.toByte()
    }

    override fun getEulerAngle(): Byte {
        return 60.toByte()
    }

    override fun getInceptionMode(): Byte {
        return 62.toByte()
    }

    override fun getTracking(): Byte {
        return 63.toByte()
    }

    override fun getAutoTune(): Byte {
        return 66.toByte()
    }


    override fun getMotorOutput(): Byte {
        return 67.toByte()
    }

    override fun getGlobal(): Byte {
        return 78.toByte()
    }

    override fun getSomatosensoryCmd(): Byte {
        return 86.toByte()
    }

    override fun getSomatosensoryEuler(): Byte {
        return 87.toByte()
    }

    /**
     * Time-lapse settings occupy the consecutive run 94 to 103, and panorama settings occupy 106
     * to 111. All of these stay below 128, so toByte() does not wrap.
     */
    override fun getTimeLapseState(): Byte {
        return 94.toByte()
    }

    override fun getTimeLapseTripodMode(): Byte {
        return 95.toByte()
    }

    override fun getTimeLapseInterval(): Byte {
        return 96.toByte()
    }

    override fun getTimeLapseShutterTime(): Byte {
        return 97.toByte()
    }

    override fun getTimeLapseTotal(): Byte {
        return 98.toByte()
    }

    override fun getTimeLapsePointNum(): Byte {
        return 99.toByte()
    }

    override fun getTimeLapsePointTime(): Byte {
        return 100.toByte()
    }

    override fun getTimeLapsePointEuler(): Byte {
        return 101.toByte()
    }

    override fun getTimeLapseUptime(): Byte {
        return 102.toByte()
    }

    override fun getTimeLapseEuler(): Byte {
        return 103.toByte()
    }

    override fun getPanoramaState(): Byte {
        return 106.toByte()
    }

    override fun getPanoramaHorizontalInc(): Byte {
        return 107.toByte()
    }

    override fun getPanoramaHorizontalNum(): Byte {
        return 108.toByte()
    }

    override fun getPanoramaVerticalInc(): Byte {
        return 109.toByte()
    }

    override fun getPanoramaVerticalNum(): Byte {
        return 110.toByte()
    }

    override fun getPanoramaStayTime(): Byte {
        return 111.toByte()
    }


    /**
     * Results here are success 1, failure 2 and unusable 3. CmdMC3.AutoTune uses 5, 6 and 4 for
     * the same results, so decode them against this model's table.
     */
    class AutoTune : Cmd.AutoTune() {

        override fun getSuccessful(): Byte {
            return 1.toByte()
        }

        override fun getFailure(): Byte {
            return 2.toByte()
        }

        override fun getUnusable(): Byte {
            return 3.toByte()
        }


    }


    /**
     * This class is open so subclasses can replace camera codes. Only the record and photo codes
     * are set here.
     */
    open class CameraControl : Cmd.CameraControl() {

        override fun getRecordSwitch(): Byte {
            return 6.toByte()
        }

        override fun getTakePhoto(): Byte {
            return 7.toByte()
        }


    }


    class Global : Cmd.Global() {


        /**
         * These sub-codes are read under the global command byte (78). The values jump from 5 to
         * 10 for sleep/awake.
         */
        override fun getMoreMode(): Byte {
            return 1.toByte()
        }

        override fun getInceptionMode(): Byte {
            return 2.toByte()
        }

        override fun getTrackingMode(): Byte {
            return 3.toByte()
        }

        override fun getReturnForward(): Byte {
            return 4.toByte()
        }

        override fun getReturnBackward(): Byte {
            return 5.toByte()
        }

        override fun getSleepAwake(): Byte {
            return 10.toByte()
        }


    }


}
