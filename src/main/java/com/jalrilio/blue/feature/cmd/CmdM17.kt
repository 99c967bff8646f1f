/*
 * Inherits CmdM16's codes and overrides many of them for this variant. uuid, hVState and
 * imuCalibration are new members here, while connect, panel and heart override Cmd members.
 */
package com.jalrilio.blue.feature.cmd

open class CmdM17 : CmdM16() {

    override val connect: Byte = 0x00

    val uuid: Byte = 0x13
    override val panel: Byte = 0x20
    override val batteryPercentage: Byte = 0x22
    val hVState: Byte = 0x23
    override val sysState: Byte = 0x24
    override val followMode: Byte = 0x25
    val imuCalibration: Byte = 0x26
    override val heart: Byte = 0x29
    override val magicCommand: Byte = 0x30
    override val magicSpeed: Byte = 0x31
    override val reCenter: Byte = 0x32
    override val magicMode: Byte = 0x33
    override val queryCmd: Byte = 0x40

}
