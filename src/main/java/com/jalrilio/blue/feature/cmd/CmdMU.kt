/*
 * Gives the abstract Cmd one concrete table of single-byte command codes, where each override is a
 * getter returning a fixed value. Top-level codes run from 0x02 to 0x14 without gaps, and four
 * nested classes number their sub-commands from 0x01 upward. Each nested instance is created once
 * together with CmdMU and reached through the matching override, so a sub-code is read as, for
 * example, slypodStepSub.start.
 */
package com.jalrilio.blue.feature.cmd

class CmdMU : Cmd() {


    /**
     * Sub-code values repeat across groups, e.g. 0x01 is mode, count, set, clear and takePhoto, so
     * a sub-code byte can only be told apart by the group it is read from.
     */
    override val slypodControlSub: Cmd.SlypodControlSub = SlypodControlSub()

    override val slypodGradientStepSub: Cmd.SlypodGradientStepSub = SlypodGradientStepSub()

    override val slypodStepSub: Cmd.SlypodStepSub = SlypodStepSub()

    override val slypodSegmentSub: Cmd.SlypodSegmentSub = SlypodSegmentSub()

    override val globalCmd: Cmd.Global = Global()

    class SlypodControlSub : Cmd.SlypodControlSub() {
        override val mode: Byte
            get() = 0x01
        override val direction: Byte
            get() = 0x02
        override val state: Byte
            get() = 0x03
        override val slow: Byte
            get() = 0x04
    }

    /**
     * count and set come first here, which puts prepare, start and stop one place higher than in
     * SlypodStepSub.
     */
    class SlypodSegmentSub : Cmd.SlypodSegmentSub() {

        override val count: Byte
            get() = 0x01

        override val set: Byte
            get() = 0x02

        override val state: Byte
            get() = 0x03

        override val prepare: Byte
            get() = 0x04

        override val start: Byte
            get() = 0x05

        override val stop: Byte
            get() = 0x06
    }

    class SlypodStepSub : Cmd.SlypodStepSub() {

        override val set: Byte
            get() = 0x01

        override val state: Byte
            get() = 0x02

        override val prepare: Byte
            get() = 0x03

        override val start: Byte
            get() = 0x04

        override val stop: Byte
            get() = 0x05

        /**
         * linkage takes the 0x06 slot that stop holds in the segment and gradient groups.
         */
        override val linkage: Byte
            get() = 0x06
    }

    class SlypodGradientStepSub : Cmd.SlypodGradientStepSub() {
        override val clear: Byte
            get() = 0x01

        override val setBasicData: Byte
            get() = 0x02
        override val setGroupData: Byte
            get() = 0x03
        override val prepare: Byte
            get() = 0x04
        override val start: Byte
            get() = 0x05
        override val stop: Byte
            get() = 0x06
    }

    class Global : Cmd.Global() {
        override val takePhoto: Byte
            get() = 0x01
        override val heart: Byte
            get() = 0x02
        override val recordSwitch: Byte
            get() = 0x03

    }


    /**
     * No top-level code here uses 0x01, so queryCmd is the lowest value.
     */
    override val queryCmd: Byte
        get() = 0x02

    override val errorCmd: Byte
        get() = 0x03

    override val version: Byte
        get() = 0x04

    override val batteryInfo: Byte
        get() = 0x05

    override val telescopicColor: Byte
        get() = 0x06

    override val telescopicSpeed: Byte
        get() = 0x07

    override val telescopicPosition: Byte
        get() = 0x08

    override val telescopicSegmented: Byte
        get() = 0x09

    override val telescopicControl: Byte
        get() = 0x0A

    override val telescopicStep: Byte
        get() = 0x0B

    override val telescopicCalibration: Byte
        get() = 0x0C

    override val sysState: Byte
        get() = 0x0D

    override val telescopicSpeedLimit: Byte
        get() = 0x0E

    override val global: Byte
        get() = 0x0F

    override val telescopicAcceleration: Byte
        get() = 0x10

    override val telescopicVariableSpeed: Byte
        get() = 0x11

    override val telescopicGradientStep: Byte
        get() = 0x12

    override val cameraType: Byte
        get() = 0x13

    override val autoShutdown: Byte
        get() = 0x14
}
