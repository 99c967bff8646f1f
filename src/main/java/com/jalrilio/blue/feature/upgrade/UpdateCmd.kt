/*
 * Holds byte command codes as constants, with no behaviour of its own.
 */
package com.jalrilio.blue.feature.upgrade

class UpdateCmd {
    companion object {
        const val CMD_HEX_LINE_HEAD: Byte = 0x52.toByte()
        const val CMD_TEMP_54: Byte = 0x54.toByte()
        const val CMD_HEX_LINE_DATA: Byte = 0x53.toByte()

        const val CMD_UPDATE: Byte = 0xf1.toByte()
    }
}
