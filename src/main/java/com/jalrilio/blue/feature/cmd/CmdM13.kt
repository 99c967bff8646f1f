/*
 * Supplies one variant's command bytes by overriding Cmd members. It sets top-level codes and
 * creates four nested sub-code tables, for auto tune, camera control, balance check and
 * configuration. Each table is built once at construction and exposed through its matching
 * property.
 */
package com.jalrilio.blue.feature.cmd

class CmdM13 : Cmd() {
    override val autoTuneCmd: Cmd.AutoTune = AutoTune()
    override val cameraControlCmd: Cmd.CameraControl = CameraControl()
    override val balanceCheckCmd: Cmd.BalanceCheck = BalanceCheck()
    override val configurationCmd: Cmd.Configuration = Configuration()
    override val autoTune: Byte = 0x10
    override val balanceCheck: Byte = 0x11
    override val balanceCheckResult: Byte = 0x12
    override val configuration: Byte = 0x13
    override val somatosensoryCmd: Byte = 0x3A
    override val somatosensoryEnable: Byte = 0x0C
    override val somatosensorySmoothness: Byte = 0x0D
    override val somatosensoryEuler: Byte = 0x3B
    override val targetSpeed: Byte = 0x39
    override val trackingPosition: Byte = 0x78

    /**
     * Sub-codes run from 1 to 5, start through failure.
     */
    class AutoTune : Cmd.AutoTune() {
        override val start: Byte = 1
        override val end: Byte = 2
        override val unusable: Byte = 3
        override val successful: Byte = 4
        override val failure: Byte = 5
    }

    class CameraControl : Cmd.CameraControl() {
        override val takePhoto: Byte = 1
        override val recordSwitch: Byte = 2
    }

    /**
     * Numbering begins with modeControl at 1, so start is 2 and failure is 6. The same state names
     * therefore have different values here than in AutoTune.
     */
    class BalanceCheck : Cmd.BalanceCheck() {
        override val modeControl: Byte = 1
        override val start: Byte = 2
        override val end: Byte = 3
        override val unusable: Byte = 4
        override val successful: Byte = 5
        override val failure: Byte = 6
    }

    /**
     * Codes skip 0x03 and 0x04. From 0x05 each slot has a save code followed by its load code, so
     * the third slot is 0x09 then 0x0a.
     */
    class Configuration : Cmd.Configuration() {
        override val reset: Byte = 0x02
        override val saveFirst: Byte = 0x05
        override val loadFirst: Byte = 0x06
        override val saveSecond: Byte = 0x07
        override val loadSecond: Byte = 0x08
        override val saveThird: Byte = 0x09
        override val loadThird: Byte = 0x0a
    }
}
