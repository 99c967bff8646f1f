package com.jalrilio.blue

import com.jalrilio.blue.codec.ByteConverter
import com.jalrilio.blue.codec.Codec
import com.jalrilio.blue.codec.Codec.Protocol
import com.jalrilio.blue.codec.frame.GcpFrame
import com.jalrilio.blue.device.ConnectionState
import com.jalrilio.blue.device.DeviceWrapper
import com.jalrilio.blue.device.FeatureDevice
import com.jalrilio.blue.device.find
import com.jalrilio.blue.ext.toHexString
import com.jalrilio.blue.feature.cmd.CmdMC4
import com.jalrilio.blue.feature.system.DeviceBatteryFeature
import com.jalrilio.blue.feature.system.FollowMode
import com.jalrilio.blue.feature.system.FollowModeFeature
import example.Engine
import example.Json
import gimbal.Gimbal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlueTest {
    private lateinit var engine: Engine

    @Before
    fun setUp() {
        engine = Engine()
        Bluetooth.initialize(engine.application)
    }

    @After
    fun tearDown() = engine.detach()

    private fun connect(gimbal: Gimbal): FeatureDevice {
        engine.gimbals[gimbal.address] = gimbal
        val device = Bluetooth.getDevice(gimbal.address) as FeatureDevice
        assertEquals(StatusCode.success, runBlocking { device.connect() })
        engine.waitUntil(5000) { device.state == ConnectionState.completed }
        assertEquals(ConnectionState.completed, device.state)
        return device
    }

    private fun waitUntil(check: () -> Boolean) = engine.waitUntil(2000) { check() }

    @Test
    fun protocolFollowsNameAndServiceAndEachHasItsHandshake() {
        val ffe0 = DeviceWrapper.SERVICE_UUID
        val ffe2 = DeviceWrapper.SERVICE_V3_UUID
        assertEquals(Protocol.LCP, Codec.select("MOZA AirX", ffe2))
        assertEquals(Protocol.GCP_M21, Codec.select("aircross-s 01", ffe0))
        assertEquals(Protocol.GCP_MC4, Codec.select("MOZA AirCross3", ffe2))
        assertEquals(Protocol.GCP_PAST, Codec.select("MOZA Mini-P", ffe2))
        assertEquals(Protocol.MCP_MASTER, Codec.select("MOZA Slypod", ffe0))
        assertEquals(Protocol.MCP, Codec.select("MOZA Mini-MX", ffe0))
        val handshakes = mapOf(
            Protocol.LCP to "AA55000001F151", Protocol.MCP to "AA55050103010101 0B",
            Protocol.MCP_MASTER to "AA550501030101010B", Protocol.GCP_PAST to "AA5501000419130002",
            Protocol.GCP_MC4 to "AA550E04020100030202 00", Protocol.GCP_M21 to "AA550A0105040000",
            Protocol.GCP_M13S to "AA55080403020000",
        )
        for ((protocol, hex) in handshakes) assertEquals(protocol.name, hex.replace(" ", ""), protocol.handshake.toHexString())
    }

    @Test
    fun handshakeRepliesGiveProductProgramAndVersions() {
        fun decode(protocol: Protocol, hex: String): ByteConverter.HandshakeInfo {
            val codec = Codec.newCodec(protocol)
            val info = ByteConverter.HandshakeInfo("addr")
            codec.decode(Json.hex(hex), false, info).forEach { assertEquals(null, codec.handshake(it, info)) }
            return info
        }
        decode(Protocol.MCP, "aa5508010602010103010218").let {
            assertEquals(Product.M10, it.product)
            assertEquals(Program.NORMAL, it.program)
        }
        decode(Protocol.LCP, "aa55000001b1bd").let {
            assertEquals(Product.MC0, it.product)
            assertEquals(Program.BOOT, it.program)
        }
        // GCP (MC4): checksum, type, src, dst, cmd 00, 20 content bytes
        val content = "0403" + "010203" + "020100" + "a0a1a2a3a4a5a6a7a8a9aaab"
        val body = "05" + "01" + "02" + "00" + "14" + content
        val check = Json.hex(body).sumOf { it.toInt() and 0xff }.toByte()
        decode(Protocol.GCP_MC4, "aa55" + "%02x".format(check) + body).let {
            assertEquals(Product.MC4, it.product)
            assertEquals(Program.NORMAL, it.program)
            assertEquals(Version(1, 2, 3), it.hardware)
            assertEquals(Version(2, 1, 0), it.firmware)
            assertEquals("A0A1A2A3A4A5A6A7A8A9AAAB", it.uuid)
        }
        // GCP of the older gimbals: little-endian length, type, check, address, cmd 00
        decode(Protocol.GCP_PAST, "aa55" + "1400" + "05" + "00" + "31" + "00" + "0401" + "010203" + "020100" + "a0a1a2a3a4a5a6a7a8a9aaab").let {
            assertEquals(Product.MC4, it.product)
            assertEquals(Program.BOOT, it.program)
        }
    }

    @Test
    fun commandFramesGoBothWaysAndAGcpFrameWithABadChecksumIsDropped() {
        val mcp = Codec.newCodec(Protocol.MCP)
        val info = ByteConverter.HandshakeInfo("addr")
        val bytes = mcp.encode(mcp.create(0x07, byteArrayOf(1, 0, 1)))
        assertEquals("AA5505070301000110", bytes.toHexString())
        val back = mcp.decode(bytes, false, info).single()
        assertEquals(0x07.toByte(), back.cmd)
        assertArrayEquals(byteArrayOf(1, 0, 1), back.content)

        val gcp = Codec.newCodec(Protocol.GCP_MC4)
        val frame = gcp.create(0x33, byteArrayOf(9, 8)) as GcpFrame
        frame.type = GcpFrame.Type.SET
        frame.dst = GcpFrame.Module.DEVICE
        val encoded = gcp.encode(frame)
        val decoded = gcp.decode(encoded, false, info).single() as GcpFrame
        assertEquals(0x33.toByte(), decoded.cmd)
        assertEquals(GcpFrame.Type.SET, decoded.type)
        assertEquals(GcpFrame.Module.MOBILE, decoded.src)
        assertEquals(GcpFrame.Module.DEVICE, decoded.dst)
        assertArrayEquals(byteArrayOf(9, 8), decoded.content)
        encoded[2] = (encoded[2] + 1).toByte()
        assertTrue(gcp.decode(encoded, false, info).isEmpty())
        // A frame without content is its 8-byte header alone.
        val query = gcp.create(0x2b, null) as GcpFrame
        val header = gcp.encode(query)
        assertEquals(8, header.size)
        assertEquals(0x2b.toByte(), gcp.decode(header, true, info).single().cmd)
    }

    @Test
    fun mcpGimbalCompletesItsHandshakeAndItsFollowModeReachesTheFeature() {
        val gimbal = Gimbal("MOZA Mini-MX", "00:11:22:33:44:10", false, "M10", "NORMAL")
        val device = connect(gimbal)
        assertEquals(Product.M10, device.product)
        assertEquals(Program.NORMAL, device.program)
        val feature = device.find<FollowModeFeature>()!!
        gimbal.protocol.encode(0x07, FollowMode.PAN.bytes).let { gimbal.notify(it) }
        waitUntil { feature.followMode.value == FollowMode.PAN }
        assertEquals(FollowMode.PAN, feature.followMode.value)
    }

    @Test
    fun gcpGimbalCompletesItsHandshakeAndItsBatteryReachesTheFeature() {
        val gimbal = Gimbal("MOZA AirCross3", "00:11:22:33:44:20", true, "MC4", "NORMAL")
        val device = connect(gimbal)
        assertEquals(Product.MC4, device.product)
        val feature = device.find<DeviceBatteryFeature>()!!
        val content = byteArrayOf(0x2c, 0x1f, 0, 0, 75, 30, 1)
        gimbal.notify(gimbal.protocol.encode(CmdMC4().batteryInfo, content))
        waitUntil { feature.batteryInfo.value.voltage == 7980 }
        assertEquals(7980, feature.batteryInfo.value.voltage)
        assertEquals(0.75f, feature.batteryInfo.value.percent, 0.001f)
        assertTrue(feature.batteryInfo.value.isCharging)
    }
}
