package com.jalrilio.blue.codec

import com.jalrilio.blue.ext.toHexString

/** Hex text of bytes for the logs, as [toHexString] gives it. */
object HexUtil {
    fun encodeHexStr(bytes: ByteArray): String = bytes.toHexString()
}
