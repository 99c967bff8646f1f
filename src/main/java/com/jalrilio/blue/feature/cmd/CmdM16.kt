/*
 * Supplies command bytes for another variant and is left open so CmdM17 can inherit and re-map
 * them. It overrides Cmd codes and adds a time-lapse sub-code table. Subclasses keep any value
 * here they do not override.
 */
package com.jalrilio.blue.feature.cmd

open class CmdM16: Cmd() {
    override val timeLapseCmd: Cmd.TimeLapse = TimeLapse()
    override val reCenter: Byte = 0x05
    override val followMode: Byte = 0x07
    override val cameraControl: Byte = 0x08
    override val joystickSpeed: Byte = 0x0A
    override val batteryPercentage: Byte = 0x10
    override val queryCmd: Byte = 0x11
    /**
     * This is declared without override, so sleep is a new member in this class rather than one
     * inherited from Cmd.
     */
    open val sleep: Byte = 0x13
    override val speedMode: Byte = 0x16
    override val fpvMode: Byte = 0x17
    override val eulerAngle: Byte = 0x19
    override val magicMode: Byte = 0x1A
    override val magicCommand: Byte = 0x1B
    override val magicSpeed: Byte = 0x1C
    override val tracking: Byte = 0x22
    override val trackingPosition: Byte = 0x23
    override val ahrsCpk: Byte = 0x26
    override val oneKeyCali: Byte = 0x27
    override val triggerClickOne: Byte = 0x28
    override val uid: Byte = 0x29
    override val timeLapseMode: Byte = 0x2B
    override val timeLapseUptime: Byte = 0x2C
    override val timeLapsePointNum: Byte = 0x2D
    override val timeLapseManager: Byte = 0x2E
    override val timeLapsePointTime: Byte = 0x2F
    override val timeLapsePointEuler: Byte = 0x30
    /**
     * A getter returns 0x12 on every read. CmdM17 overrides it with a plain value.
     */
    override val sysState: Byte
        get() = 0x12

    /**
     * Three phases, zero, preview and record, each run begun, stopped, finished in order. A code
     * equals 3 × phase index + state index + 1, so recordStopped is 3×2+1+1 = 8.
     */
    class TimeLapse: Cmd.TimeLapse() {
        override val zeroBegun: Byte = 1
        override val zeroStopped: Byte = 2
        override val zeroFinished: Byte = 3
        override val previewBegun: Byte = 4
        override val previewStopped: Byte = 5
        override val previewFinished: Byte = 6
        override val recordBegun: Byte = 7
        override val recordStopped: Byte = 8
        override val recordFinished: Byte = 9
    }
}
