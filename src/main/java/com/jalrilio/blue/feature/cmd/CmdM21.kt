/*
 * Inherits CmdMC4 and overrides its command bytes for this variant. It also swaps in its own
 * camera-control and auto-tune tables.
 */
package com.jalrilio.blue.feature.cmd

open class CmdM21 : CmdMC4() {
    override val reCenter: Byte = 0x0C
    override val sleepAwake: Byte = 0x1B
    override val errorCmd: Byte = 0x20
    override val batteryPercentage: Byte = 0x21
    override val followSmoothness: Byte = 0x2A
    override val followMode: Byte = 0x2B
    override val speedMode: Byte = 0x3D
    override val cameraUSB: Byte = 0x41
    override val resetFactoryParams: Byte = 0x47
    override val manualPosEnable: Byte = 0x4F
    override val autoTune: Byte = 0x52
    override val autoTuneResult: Byte = 0x53
    override val tracking: Byte = 0x59
    override val trackingPosition: Byte = 0x5a
    override val cameraControlCmd: Cmd.CameraControl = CmdM21.CameraControl()
    override val autoTuneCmd: Cmd.AutoTune = CmdM21.AutoTune()

    /**
     * Adds new members rather than overrides: none is 0, then focus and photo on/off codes from 1
     * to 4. Members from CmdMC4.CameraControl are still inherited.
     */
    class CameraControl : CmdMC4.CameraControl() {
        val none: Byte = 0
        val focusOn: Byte = 1
        val focusOff: Byte = 2
        val photoOn: Byte = 3
        val photoOff: Byte = 4
    }

    /**
     * Only successful and failure are overridden, as 1 and 2. Any other AutoTune members keep the
     * values inherited from Cmd.AutoTune.
     */
    class AutoTune : Cmd.AutoTune() {
        override val successful: Byte = 1
        override val failure: Byte = 2
    }
}
