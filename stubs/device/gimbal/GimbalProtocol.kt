// Stand-in for a gimbal's firmware (a device is not rebuilt here): the protocol side of the
// Gimbal stand-in. The protocol is the one that the gimbal's name selects (Codec.select); frames
// are read and written with that protocol's codec. It answers the handshake with the product and
// program it was given, keeps a value per command (a frame that sets a command stores its content;
// a query is answered with the stored content of each command asked for, nothing if none is
// stored), and can send any frame. In BOOT program an MCP gimbal acknowledges the frames of a
// firmware upgrade instead, as McpUpgradeFeature checks them.
package gimbal

import com.jalrilio.blue.Product
import com.jalrilio.blue.Program
import com.jalrilio.blue.codec.ByteConverter
import com.jalrilio.blue.codec.Codec
import com.jalrilio.blue.codec.all.McpCodec
import com.jalrilio.blue.codec.frame.Frame
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.feature.cmd.Cmd
import java.util.UUID

class GimbalProtocol(
    name: String,
    service: UUID,
    product: String,
    program: String,
    private val send: (ByteArray) -> Unit,
) {
    val protocol: Codec.Protocol = Codec.select(name, service)
    private val codec: Codec = Codec.newCodec(protocol)
    private val info = ByteConverter.HandshakeInfo("gimbal")
    private val productByte = code { codec.byteToProduct(it) == Product.valueOf(product) }
    private val programByte = code { codec.byteToProgram(it) == Program.valueOf(program) }
    private val boot = Program.valueOf(program) == Program.BOOT
    private val handshakeCmd: Byte = codec.decode(protocol.handshake, false, info).first().cmd
    private val store = mutableMapOf<Byte, ByteArray>()

    /** The protocol's byte for a product or program: the first that the codec reads as it. */
    private fun code(matches: (Byte) -> Boolean): Byte =
        (0..255).map { it.toByte() }.firstOrNull(matches)
            ?: throw IllegalArgumentException("not a $protocol product or program")

    /** Bytes the app wrote; frames may come in pieces. */
    fun onWrite(bytes: ByteArray) {
        for (frame in codec.decode(bytes, true, info)) {
            when {
                frame.cmd == handshakeCmd -> send(handshakeReply())
                protocol.isGcp() -> onGcp(frame as GcpFrame)
                boot -> onMcpUpgrade(frame)
                else -> onMcp(frame)
            }
        }
    }

    private fun handshakeReply(): ByteArray = if (protocol.isGcp()) {
        // product, program, hardware 1.0.0, firmware 1.2.3, then a 12-byte uuid
        val content = byteArrayOf(productByte, programByte, 1, 0, 0, 1, 2, 3) + ByteArray(12) { (0xA0 + it).toByte() }
        encode(handshakeCmd, content, GcpFrame.Type.ACK)
    } else {
        encode(handshakeCmd, byteArrayOf(0x02, 0x01, productByte, 0x03, 0x01, programByte))
    }

    private fun onGcp(frame: GcpFrame) {
        when (frame.type) {
            GcpFrame.Type.SET, GcpFrame.Type.CMD, GcpFrame.Type.NOTIFY ->
                frame.content?.let { store[frame.cmd] = it }
            GcpFrame.Type.QUERY ->
                store[frame.cmd]?.let { send(encode(frame.cmd, it, GcpFrame.Type.ACK, frame.dst, frame.src)) }
            else -> {}
        }
    }

    /** MCP: a query lists the commands asked for; any other frame with content sets its command. */
    private fun onMcp(frame: Frame) {
        val content = frame.content ?: return
        if (frame.cmd == QUERY_CMD) {
            content.forEach { cmd -> store[cmd]?.let { send(encode(cmd, it)) } }
        } else {
            store[frame.cmd] = content
        }
    }

    /**
     * BOOT: boot start (03) is acknowledged with 00, boot info (04) and boot end (FF) with their
     * command, and each block with its command and sub-frame 0F carrying the block's check
     * (sub-frame 01).
     */
    private fun onMcpUpgrade(frame: Frame) {
        when (frame.cmd.toInt() and 0xFF) {
            0x03, 0x04, 0xFF -> send(encode(frame.cmd, byteArrayOf(0)))
            else -> {
                val check = frame.content?.let { Codec.decodeMCPSubPackage(it) }
                    ?.firstOrNull { it.intCmd == 1 }?.content ?: return
                send(encode(frame.cmd, McpCodec.createSub(0x0F, check)))
            }
        }
    }

    /** A frame of this protocol from the gimbal to the app. */
    fun encode(
        cmd: Byte, content: ByteArray?, type: GcpFrame.Type = GcpFrame.Type.NOTIFY,
        src: GcpFrame.Module = GcpFrame.Module.DEVICE, dst: GcpFrame.Module = GcpFrame.Module.MOBILE,
    ): ByteArray {
        val frame = codec.create(cmd, content)
        (frame as? GcpFrame)?.let {
            it.type = type
            it.src = src
            it.dst = dst
        }
        return codec.encode(frame)
    }

    private companion object {
        /** The MCP query command of the base command table. */
        val QUERY_CMD = Cmd().queryCmd
    }
}
