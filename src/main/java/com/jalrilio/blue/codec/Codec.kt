/*
 * Picks and builds the codec for a device: select maps the advertised name and service UUID to a
 * Protocol, and newCodec turns that Protocol into a new Codec instance. Each Protocol also yields
 * its handshake command bytes, taken from the matching codec class. Codecs decode incoming bytes
 * into frames, can keep leftover bytes between calls until clear is called, and encode frames back
 * to bytes.
 */
package com.jalrilio.blue.codec

import com.jalrilio.blue.codec.all.LCPCodec
import com.jalrilio.blue.codec.all.M13sCodec
import com.jalrilio.blue.codec.all.M21Codec
import com.jalrilio.blue.codec.all.MC4Codec
import com.jalrilio.blue.codec.all.McpCodec
import com.jalrilio.blue.codec.all.PastGCPCodec
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.McpFrame
import com.jalrilio.blue.device.DeviceWrapper
import java.util.UUID

interface Codec : ByteConverter {

    /**
     * 协议类型
     *
     * @property handshake 握手指令
     */
    enum class Protocol {
        LCP,
        MCP,
        MCP_MASTER,
        GCP_PAST, // PAST GCPV2协议
        GCP_MC4, // MC4 GCPV2协议
        GCP_M13S, // M13S GCPV2协议
        GCP_M21, // M21 GCPV2协议
        ;

        /**
         * Looked up on every access; MCP and MCP_MASTER share one command.
         */
        val handshake: ByteArray
            get() = when (this) {
                LCP -> LCPCodec.HANDSHAKE_CMD
                MCP, MCP_MASTER -> McpCodec.HANDSHAKE_CMD
                GCP_PAST -> PastGCPCodec.HANDSHAKE_CMD
                GCP_MC4 -> MC4Codec.HANDSHAKE_CMD
                GCP_M13S -> M13sCodec.HANDSHAKE_CMD
                GCP_M21 -> M21Codec.HANDSHAKE_CMD
            }

        fun isGcp(): Boolean {
            return when (this) {
                GCP_PAST, GCP_MC4, GCP_M13S, GCP_M21 -> true
                else -> false
            }
        }
    }

    companion object {

        /**
         * MAGIC_AA followed by MAGIC_55 opens each GCP frame, as GcpCodec reads and writes them.
         */
        const val MAGIC_55 = 0x55.toByte()

        const val MAGIC_AA = 0xAA.toByte()

        /**
         * Checks run top to bottom and the first match wins, so the name checks above the UUID
         * test take priority: a device named "AirCross3" found through the V3 service UUID still
         * gets GCP_MC4, not GCP_PAST. Names match case-insensitively as substrings, and anything
         * unmatched falls back to MCP.
         */
        internal fun select(name: String, uuid: UUID): Protocol {
            return when {
                name.contains("AirX", ignoreCase = true) -> Protocol.LCP
                name.contains("AirCross-S", ignoreCase = true) -> Protocol.GCP_M21
                name.contains("AirCross3", ignoreCase = true) -> Protocol.GCP_MC4
                uuid == DeviceWrapper.SERVICE_V3_UUID -> Protocol.GCP_PAST
                name.contains("Slypod", ignoreCase = true) -> Protocol.MCP_MASTER
                name.contains("Air2", ignoreCase = true) -> Protocol.MCP_MASTER
                name.contains("Air2S", ignoreCase = true) -> Protocol.MCP_MASTER
                name.contains("AirCross2", ignoreCase = true) -> Protocol.MCP_MASTER
                else -> Protocol.MCP
            }
        }

        /**
         * Returns a new instance on each call; only the MCP variants pass the protocol into their
         * codec.
         */
        internal fun newCodec(protocol: Protocol): Codec {
            return when (protocol) {
                Protocol.LCP -> LCPCodec()
                Protocol.MCP, Protocol.MCP_MASTER -> McpCodec(protocol)
                Protocol.GCP_PAST -> PastGCPCodec()
                Protocol.GCP_MC4 -> MC4Codec()
                Protocol.GCP_M13S -> M13sCodec()
                Protocol.GCP_M21 -> M21Codec()
            }
        }

        /**
         * Splits an MCP byte package into frames through McpCodec, without cached state or
         * handshake info.
         */
        @OptIn(ExperimentalUnsignedTypes::class)
        internal fun decodeMCPSubPackage(bytes: ByteArray): List<Frame> {
            val list = mutableListOf<McpFrame>()
            McpCodec.decodePackage(bytes, list)
            return list
        }
    }

    /**
     * 清除缓存
     */
    fun clear()

    /**
     * 将字节数组转换为[Frame]列表
     */
    fun decode(data: ByteArray, cached: Boolean = true, info: ByteConverter.HandshakeInfo): List<Frame>

    /**
     * 将[Frame]转换为字节数组
     */
    @Throws(IllegalArgumentException::class)
    fun encode(frame: Frame): ByteArray

    /**
     * 创建frame
     */
    fun create(cmd: Byte, content: ByteArray?): Frame

}
