/*
 * Provides a table of one-byte command codes by overriding Cmd's byte properties with fixed
 * values. Any property not overridden here keeps Cmd's own definition. Time-lapse sub-commands sit
 * in a separate nested table reached through timeLapseCmd, so their codes may repeat outer ones:
 * state and motorOutput are both 0x0b.
 */
package com.jalrilio.blue.feature.cmd

class CmdMC0 : Cmd() {
    override val connect: Byte = 0x00
    override val motorOutput: Byte = 0x0b
    override val followMode: Byte = 0x0c
    override val followSmoothness: Byte = 0x0d
    override val extCtrlEnable: Byte = 0x0e
    override val extCtrlSpeed: Byte = 0x0f
    override val endPointMin: Byte = 0x10
    override val endPointMax: Byte = 0x11
    override val motorSwitch: Byte = 0x14
    override val setParam: Byte = 0x17
    override val resetParam: Byte = 0x18
    override val saveParam: Byte = 0x19
    override val reCenter: Byte = 0x1a
    override val autoTune: Byte = 0x1b
    override val oneKeyCali: Byte = 0x1c
    override val cameraType: Byte = 0x22
    override val bootDelay: Byte = 0x23
    override val requestParams: Byte = 0x28
    override val targetSpeed: Byte = 0x29
    override val deadAngle: Byte = 0x2a
    override val timeLapseManager: Byte = 0x30
    override val somatosensoryEnable: Byte = 0x33
    override val somatosensorySmoothness: Byte = 0x34
    override val resetFactoryParams: Byte = 0x35
    override val motorProtect: Byte = 0x36
    override val manualPosEnable: Byte = 0x37
    override val manualPosSensitivity: Byte = 0x38
    override val inceptionMode: Byte = 0x39
    override val crazySwitch: Byte = 0x3a
    override val readInception: Byte = 0x3b
    override val crazyState: Byte = 0x3c

    /**
     * Unqualified TimeLapse() builds the nested CmdMC0.TimeLapse. The declared type stays
     * Cmd.TimeLapse so this override matches the base property's type.
     */
    override val timeLapseCmd: Cmd.TimeLapse = TimeLapse()

    class TimeLapse : Cmd.TimeLapse() {
        override val select: Byte = 0x02
        override val set: Byte = 0x03
        override val preview: Byte = 0x04
        override val start: Byte = 0x05
        override val exit: Byte = 0x06
        override val readState: Byte = 0x07
        override val euler: Byte = 0x08

        // These codes carry on from euler's 0x08, so the nested table runs 0x02 to 0x0b with each
        // code used once.
        override val recordBegun: Byte = 0x09
        override val recordFinished: Byte = 0x0a
        override val state: Byte = 0x0b
    }
}
