/*
 * Robolectric tests of the Bluetooth library, without the channel. The codec tests pick a protocol
 * from a device name and a service UUID, compare handshake bytes, decode handshake replies into
 * product, program, versions and uuid, and send command frames both ways. The gimbal tests connect
 * a simulated Gimbal through connect() and check that frames it pushes reach the features' state.
 * Bluetooth.initialize runs before every test with the new engine's application.
 */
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
import com.jalrilio.blue.feature.cmd.CmdM17
import com.jalrilio.blue.feature.cmd.CmdMC3
import com.jalrilio.blue.feature.cmd.CmdMC4
import com.jalrilio.blue.feature.function.TimeLapseFeature
import com.jalrilio.blue.feature.function.TimeLapseStatus
import com.jalrilio.blue.feature.function.WheelControlFeature
import com.jalrilio.blue.feature.function.WheelFunction
import com.jalrilio.blue.feature.system.DeviceBatteryFeature
import com.jalrilio.blue.feature.system.FollowMode
import com.jalrilio.blue.feature.system.FollowModeFeature
import com.jalrilio.blue.feature.system.SystemState
import com.jalrilio.blue.feature.system.SystemStateFeature
import com.jalrilio.blue.feature.system.SystemStateFeatureImpl
import com.jalrilio.blue.feature.upgrade.HexFile
import example.Engine
import example.Json
import gimbal.Gimbal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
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
        // The gimbal goes into engine.gimbals before getDevice. connect reports success before the
        // handshake ends, so the state is awaited for up to 5000 and then asserted, and a stalled
        // handshake fails here.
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
        // Neither input decides alone: service ffe2 yields three protocols for three names, and
        // ffe0 yields three more.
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
        // The spaces in the expected hex are only for reading and are removed; the protocol name
        // is the failure message.
        for ((protocol, hex) in handshakes) assertEquals(protocol.name, hex.replace(" ", ""), protocol.handshake.toHexString())
    }

    @Test
    fun handshakeRepliesGiveProductProgramAndVersions() {
        // Every decoded frame goes to codec.handshake, which must return null, and info fills up
        // along the way.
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
        val content = "0403" + "010203" + "0201c8" + "a0a1a2a3a4a5a6a7a8a9aaab"
        // The length 0x14 = 20 matches the content: 2 + 3 + 3 + 12 bytes.
        val body = "05" + "01" + "02" + "00" + "14" + content
        // The check byte is the low byte of the body's sum: 28 + 7 + 6 + 203 + 1986 = 2230, and
        // 2230 - 8 * 256 = 182, which is 0xb6.
        val check = Json.hex(body).sumOf { it.toInt() and 0xff }.toByte()
        decode(Protocol.GCP_MC4, "aa55" + "%02x".format(check) + body).let {
            assertEquals(Product.MC4, it.product)
            assertEquals(Program.NORMAL, it.program)
            assertEquals(Version(1, 2, 3), it.hardware)
            // A part of 128 or more counts unsigned: 2.1.200 is newer than 2.1.100.
            assertEquals("2.1.200", it.firmware.toString())
            // number packs one byte per part: 2 << 16 | 1 << 8 | 200 = 0x0201c8.
            assertTrue(it.firmware > Version(2, 1, 100) && it.firmware.number == 0x0201c8)
            assertEquals("A0A1A2A3A4A5A6A7A8A9AAAB", it.uuid)
        }
        // LCP in BOOT of an unknown product: a 100-byte info block, kept as hex text of its hex digits
        val boot = ByteConverter.HandshakeInfo("addr").apply { program = Program.BOOT }
        // Byte 6 becomes hex characters 12 and 13, '81'; turned into hex again, each character
        // takes two digits, so they land at positions 24 to 27 as '3831'.
        Codec.newCodec(Protocol.LCP).decode(ByteArray(100).also { it[6] = 0x81.toByte() }, false, boot)
        assertEquals(Product.MC0, boot.product)
        assertEquals("3831", boot.info.substring(24, 28))
        // GCP of the older gimbals: little-endian length, type, check, address, cmd 00
        decode(Protocol.GCP_PAST, "aa55" + "1400" + "05" + "00" + "31" + "00" + "0401" + "010203" + "020100" + "a0a1a2a3a4a5a6a7a8a9aaab").let {
            assertEquals(Product.MC4, it.product)
            assertEquals(Program.BOOT, it.program)
        }
    }

    @Test
    fun commandFramesGoBothWaysAndFramesWithABadChecksumAreDropped() {
        val mcp = Codec.newCodec(Protocol.MCP)
        val info = ByteConverter.HandshakeInfo("addr")
        val bytes = mcp.encode(mcp.create(0x07, byteArrayOf(1, 0, 1)))
        assertEquals("AA5505070301000110", bytes.toHexString())
        // single() requires exactly one frame to come back.
        val back = mcp.decode(bytes, false, info).single()
        assertEquals(0x07.toByte(), back.cmd)
        assertArrayEquals(byteArrayOf(1, 0, 1), back.content)
        // Changing a content byte without changing the check byte makes decode return no frame
        // rather than throw.
        bytes[6] = 2
        assertTrue(mcp.decode(bytes, false, info).isEmpty())

        val gcp = Codec.newCodec(Protocol.GCP_MC4)
        // src is never set, yet it decodes as MOBILE.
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
        // Byte 2 is the check byte in this layout, so raising it by one makes the frame drop.
        encoded[2] = (encoded[2] + 1).toByte()
        assertTrue(gcp.decode(encoded, false, info).isEmpty())
        // A frame without content is its 8-byte header alone.
        val query = gcp.create(0x2b, null) as GcpFrame
        val header = gcp.encode(query)
        // Two sync bytes plus check, type, src, dst, cmd and length make the eight.
        assertEquals(8, header.size)
        assertEquals(0x2b.toByte(), gcp.decode(header, true, info).single().cmd)
        // The older GCP: a frame of its header alone decodes; noise, then a frame not all come yet, waits.
        val past = Codec.newCodec(Protocol.GCP_PAST)
        assertEquals(0x2b.toByte(), past.decode(past.encode(past.create(0x2b, null)), false, info).single().cmd)
        // The older header is 8 bytes, so with 2 content bytes the frame is 10. copyOf(9) leaves
        // it one byte short after the two noise bytes, so nothing decodes yet.
        assertTrue(past.decode(byteArrayOf(1, 2) + past.encode(past.create(0x33, byteArrayOf(9, 8))).copyOf(9), false, info).isEmpty())
    }

    @Test
    fun mcpGimbalCompletesItsHandshakeAndItsFollowModeReachesTheFeature() {
        val gimbal = Gimbal("MOZA Mini-MX", "00:11:22:33:44:10", false, "M10", "NORMAL")
        val device = connect(gimbal)
        assertEquals(Product.M10, device.product)
        assertEquals(Program.NORMAL, device.program)
        val feature = device.find<FollowModeFeature>()!!
        // The feature updates only after the frame is handled, so the value is awaited before the
        // assert.
        gimbal.protocol.encode(0x07, FollowMode.PAN.bytes).let { gimbal.notify(it) }
        waitUntil { feature.followMode.value == FollowMode.PAN }
        assertEquals(FollowMode.PAN, feature.followMode.value)
        // A voltage below the battery's window (512 < 660) reads as empty, not negative.
        val battery = device.find<DeviceBatteryFeature>()!!
        gimbal.notify(gimbal.protocol.encode(0x24, byteArrayOf(0x00, 0x02)))
        // The wait ends once percent has moved away from 1.
        waitUntil { battery.batteryInfo.value.percent != 1f }
        assertEquals(0f, battery.batteryInfo.value.percent, 0.001f)
        // A second wait for a recenter result answers the first false; each ends.
        val system = device.find<SystemStateFeature>() as SystemStateFeatureImpl
        val first = CoroutineScope(Dispatchers.Default).async { system.recenterResult() }
        // Waiting until the first call is suspended fixes the order, so the second call really
        // comes second. Both must finish within 5000, or the list is null and the assert fails.
        waitUntil { system.continuation != null }
        val second = CoroutineScope(Dispatchers.Default).async { system.recenterResult() }
        assertEquals(listOf(false, false), runBlocking { withTimeoutOrNull(5000) { listOf(first, second).awaitAll() } })
    }

    @Test
    fun gcpGimbalCompletesItsHandshakeAndItsBatteryReachesTheFeature() {
        val gimbal = Gimbal("MOZA AirCross3", "00:11:22:33:44:20", true, "MC4", "NORMAL")
        val device = connect(gimbal)
        assertEquals(Product.MC4, device.product)
        val feature = device.find<DeviceBatteryFeature>()!!
        // The voltage is the first two bytes, little-endian: 0x1f * 256 + 0x2c = 7936 + 44 = 7980.
        // The 75 reads as 0.75, and isCharging ends up true.
        val content = byteArrayOf(0x2c, 0x1f, 0, 0, 75, 30, 1)
        gimbal.notify(gimbal.protocol.encode(CmdMC4().batteryInfo, content))
        waitUntil { feature.batteryInfo.value.voltage == 7980 }
        assertEquals(7980, feature.batteryInfo.value.voltage)
        assertEquals(0.75f, feature.batteryInfo.value.percent, 0.001f)
        assertTrue(feature.batteryInfo.value.isCharging)
        // During a time-lapse run each point the gimbal reports reaches the flow's collectors.
        val timeLapse = device.find<TimeLapseFeature>()!!
        val pointCounts = mutableListOf<Int>()
        // The collector records the point count of each value the flow emits, and it is cancelled
        // once 1 shows up.
        val collector = CoroutineScope(Dispatchers.Default).launch { timeLapse.timeLapseInfo.collect { pointCounts.add(it!!.pathPoints.size) } }
        gimbal.notify(gimbal.protocol.encode(CmdMC4().timeLapseState, byteArrayOf(3)))
        // The run has to be under way before the point is sent, which is why this wait comes
        // first.
        waitUntil { timeLapse.status.value == TimeLapseStatus.TIMELAPSE_START }
        gimbal.notify(gimbal.protocol.encode(CmdMC4().timeLapsePointTime, byteArrayOf(0x10, 0, 0, 0, 1)))
        waitUntil { 1 in pointCounts }
        collector.cancel()
        assertTrue(pointCounts.toString(), 1 in pointCounts)
    }

    @Test
    fun masterGimbalsWheelFunctionPastItsOptionsIsIgnored() {
        val gimbal = Gimbal("MOZA AirCross2", "00:11:22:33:44:40", false, "MC3", "NORMAL")
        val wheel = connect(gimbal).find<WheelControlFeature>()!!
        // 9 lies past the wheel options and is dropped; 3 sets TILT, so the final value is TILT.
        gimbal.notify(gimbal.protocol.encode(CmdMC3().wheelFunction, byteArrayOf(9)))
        gimbal.notify(gimbal.protocol.encode(CmdMC3().wheelFunction, byteArrayOf(3)))
        waitUntil { wheel.wheelControl.value == WheelFunction.TILT }
        assertEquals(WheelFunction.TILT, wheel.wheelControl.value)
    }

    @Test
    fun pastGcpGimbalIsPutToSleepWithTheCodeItReportsAsSleep() {
        val gimbal = Gimbal("MOZA Mini-P", "00:11:22:33:44:30", true, "M17", "NORMAL")
        val writes = mutableListOf<ByteArray>()
        // Records every write that the phone sends to this gimbal.
        gimbal.setOnWrite { writes.add(it) }
        val system = connect(gimbal).find<SystemStateFeature>()!!
        runBlocking { system.sleep() }
        // In the older layout byte 7 is cmd and byte 8 is the first content byte (sync 0-1, length
        // 2-3, type 4, check 5, address 6), so this finds the sysState write.
        waitUntil { writes.any { it.size > 8 && it[7] == CmdM17().sysState } }
        // The gimbal reports the state that it was set to.
        gimbal.notify(gimbal.protocol.encode(CmdM17().sysState, byteArrayOf(writes.last { it[7] == CmdM17().sysState }[8])))
        waitUntil { system.systemState.value != SystemState.NONE }
        assertEquals(SystemState.SLEEP, system.systemState.value)
    }

    @Test
    fun muUpgradeFileParsesPastABlankLineAndItsFixedFramesBuild() {
        // The leading CRLF line is passed over and both records after it are read; here bytes()
        // gives three arrays.
        val lines = HexFile.from("\r\n:020000040102F7\r\n:0400000001020304F2\r\n")!!.bytes()!!
        assertEquals(listOf(0x52, 0x53), lines.take(2).map { it[2].toInt() })
        assertEquals(3, lines.size)
        assertEquals("2E2F00", HexFile.aWakeRequest.toHexString())
    }
}
