/*
 * Declares what each protocol codec must supply: its protocol, byte lookups for product and
 * program, and a handshake that fills a mutable HandshakeInfo from a received frame and returns an
 * ErrorCode on failure.
 */
package com.jalrilio.blue.codec

import com.jalrilio.blue.ErrorCode
import com.jalrilio.blue.Product
import com.jalrilio.blue.Program
import com.jalrilio.blue.Version
import com.jalrilio.blue.codec.frame.Frame

interface ByteConverter {

    /**
     * 获取协议
     */
    val protocol: Codec.Protocol

    /**
     * 将byte转换为[Product]
     */
    fun byteToProduct(b: Byte): Product

    /**
     * 将byte转换为[Program]
     */
    fun byteToProgram(b: Byte): Program

    /**
     * 握手信息
     */
    class HandshakeInfo(address: String) {
        var product: Product = Product.UNKNOWN
        var program: Program = Program.UNKNOWN
        var hardware: Version = Version.INVALID
        var firmware: Version = Version.INVALID
        /**
         * Starts as the device address; a handshake may replace it with an identifier read from
         * the frame.
         */
        var uuid: String = address
        var info: String = ""
    }

    /**
     * 握手成功返回null，否则返回错误信息
     */
    fun handshake(frame: Frame, info: HandshakeInfo): ErrorCode?
}
