/*
 * Subclasses CmdMC3, replacing only colossusCmd and colossusPoint with 0x7a and 0x7b.
 */
package com.jalrilio.blue.feature.cmd

class CmdMC2 : CmdMC3() {
    override val colossusCmd: Byte = 0x7a
    override val colossusPoint: Byte = 0x7b
}
