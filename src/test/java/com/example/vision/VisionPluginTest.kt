/*
 * Robolectric tests of a vision plugin driven over a method channel. Each test calls the plugin
 * through engine.call, lets the loopers run, and reads the text lines that engine.out collects.
 * Replies look like 'reply <channel> <method> -> value' or 'error ...', and events look like
 * 'event <channel> <name> value'. Frames of a square from Frames.square move the tracker, and the
 * last two tests use Tracker and LifecycleController directly, without the channel.
 */
package com.example.vision

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import example.Engine
import example.Frames
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.OpenCVLoader
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class VisionPluginTest {
    private val channel = "com.master.vision"
    private lateinit var engine: Engine

    @Before
    fun setUp() {
        engine = Engine()
    }

    @After
    fun tearDown() {
        // Each test ends with dispose, whether or not it has already disposed; that reply is not
        // checked.
        engine.call(channel, "dispose", null)
        engine.waitFor(30)
        engine.detach()
    }

    private fun call(method: String, args: Any? = null): String {
        // Only lines added after this call are searched, so an earlier reply to the same method is
        // skipped; first throws if no reply came within the wait.
        val before = engine.out.size
        engine.call(channel, method, args)
        engine.waitFor(30)
        return engine.out.drop(before).first { it.contains(" $channel $method -> ") }
    }

    private fun events(name: String) = engine.out.filter { it.startsWith("event $channel $name ") }

    /** Runs the loopers until the analyzer has sent this many tracked events (each frame one), 5 s at most. */
    private fun waitForTracked(count: Int) = engine.waitUntil(5000) { events("tracked").size >= count }

    /** The square's sensor area (x, y, 40, 40) as the display-oriented fractions Dart sends. */
    private fun area(x: Int, y: Int) = listOf((180 - y - 40) / 180.0, x / 320.0, 40 / 180.0, 40 / 320.0)

    @Test
    fun previewOpensClosesAndDisposes() {
        // prepare alone starts the camera: running true and the aspect ratio arrive as events, and
        // 0.5625 equals 180/320, the shape of the test frames.
        assertEquals("reply $channel prepare -> 90", call("prepare"))
        assertEquals(listOf("event $channel runningSteam true"), events("runningSteam"))
        assertEquals(listOf("event $channel aspectRatioStream 0.5625"), events("aspectRatioStream"))
        assertEquals("reply $channel getAspectRatio -> 0.5625", call("getAspectRatio"))
        assertEquals("reply $channel getRunning -> true", call("getRunning"))
        assertEquals("reply $channel getPreviewTextureId -> 0", call("getPreviewTextureId"))

        assertEquals("reply $channel closeCamera -> true", call("closeCamera"))
        assertEquals("reply $channel getRunning -> false", call("getRunning"))
        assertEquals("event $channel runningSteam false", events("runningSteam").last())
        assertEquals("reply $channel openCamera -> true", call("openCamera"))
        assertEquals("reply $channel getRunning -> true", call("getRunning"))

        assertEquals("reply $channel dispose -> true", call("dispose"))
        // After dispose, getRunning answers null rather than false, and openCamera is refused.
        assertEquals("reply $channel getRunning -> null", call("getRunning"))
        assertEquals("reply $channel openCamera -> false", call("openCamera"))
    }

    @Test
    fun trackerFollowsTheTargetAndStops() {
        call("prepare")
        // area(100, 70) gives [70/180, 100/320, 40/180, 40/320], about [0.389, 0.3125, 0.222,
        // 0.125]; the first value is measured from the opposite edge, (180 - 70 - 40) / 180.
        assertEquals("reply $channel startTracker -> true", call("startTracker", area(100, 70)))
        // x runs 100, 106, ..., 160, which makes eleven frames and so eleven tracked events.
        for (x in 100..160 step 6) engine.frame(Frames.square(320, 180, x, 70, 40))
        waitForTracked(11)
        assertEquals("event $channel tracking true", events("tracking").single())
        val tracked = events("tracked")
        assertEquals(11, tracked.size)
        // Turns 'tracked [a,b,c,d]' into four doubles, which are checked against the square's last
        // place within 0.02.
        val last = tracked.last().substringAfter("tracked [").removeSuffix("]").split(",").map { it.toDouble() }
        val expected = area(160, 70)
        for (i in 0..3) assertEquals(expected[i], last[i], 0.02)
        assertEquals("reply $channel getTracking -> true", call("getTracking"))

        assertEquals("reply $channel stopTracker -> true", call("stopTracker"))
        assertEquals("event $channel tracking false", events("tracking").last())
        assertEquals("reply $channel getTracking -> false", call("getTracking"))
    }

    @Test
    fun trackerNeedsARunningCameraAndFourNumbers() {
        assertEquals("reply $channel startTracker -> false", call("startTracker", area(100, 70)))
        assertEquals("reply $channel stopTracker -> false", call("stopTracker"))
        call("prepare")
        assertEquals("error $channel startTracker -> rect([0.1, x, 0.2, 0.3]) is err! | null | null",
            call("startTracker", listOf(0.1, "x", 0.2, 0.3)))
        call("closeCamera")
        assertEquals("reply $channel startTracker -> false", call("startTracker", area(100, 70)))
        assertEquals("reply $channel getTracking -> false", call("getTracking"))
    }

    @Test
    fun targetMissedAfterThirtyOneFramesOutsideTheSafeArea() {
        call("prepare")
        call("startTracker", area(270, 70))
        val edge = Frames.square(320, 180, 270, 70, 40)
        // Thirty frames with the square outside the safe area raise no targetMissed; the
        // thirty-first raises it and ends tracking.
        repeat(30) { engine.frame(edge) }
        waitForTracked(30)
        assertTrue(events("targetMissed").isEmpty())
        engine.frame(edge)
        waitForTracked(31)
        assertEquals(listOf("event $channel targetMissed null"), events("targetMissed"))
        assertEquals("event $channel tracking false", events("tracking").last())

        // A frame inside the safe area resets the count.
        call("startTracker", area(270, 70))
        // Twenty edge frames, one central frame, a restart and twenty more edge frames: tracked
        // events reach 31 + 20 + 1 + 20 = 72, and there is still only one targetMissed.
        repeat(20) { engine.frame(edge) }
        engine.frame(Frames.square(320, 180, 140, 70, 40))
        call("startTracker", area(270, 70))
        repeat(20) { engine.frame(edge) }
        waitForTracked(72)
        assertEquals(1, events("targetMissed").size)
    }

    @Test
    fun trackerAnswersNothingUntilStartedAndClampsTheArea() {
        assertTrue(OpenCVLoader.initDebug())
        val square = Frames.square(320, 180, 290, 150, 40)
        // Mat wraps a direct buffer, and rewind sets its position back to 0 after put.
        val buffer = ByteBuffer.allocateDirect(square.bytes.size).put(square.bytes).rewind() as ByteBuffer
        val frame = Mat(180, 320, CvType.CV_8UC1, buffer)
        val tracker = Tracker()
        assertNull(tracker.track(frame))
        tracker.start(Rect(290, 150, 40, 40))
        val result = tracker.track(frame)!!
        // The square at (290, 150) runs 10 px past the 320 x 180 frame on both axes (290 + 40 =
        // 330, 150 + 40 = 190), so the rect comes back as 30 x 30.
        assertEquals(Rect(290, 150, 30, 30), result.rect)
        assertEquals(320.0, result.size.width, 0.0)
        tracker.start(Rect(400, 10, 40, 40))
        assertNull(tracker.track(frame))
        // After clamping, x = 316 leaves a strip 4 px wide, and track answers null, just as for x
        // = 400, which lies fully outside.
        tracker.start(Rect(316, 10, 40, 40))
        assertNull(tracker.track(frame))
        tracker.stop()
        assertNull(tracker.track(frame))
    }

    @Test
    fun controllerFollowsTheHostWhileOpen() {
        val host = object : LifecycleOwner {
            // createUnsafe skips the main-thread check, so the test thread can move the state.
            val registry = LifecycleRegistry.createUnsafe(this)
            override val lifecycle: Lifecycle get() = registry
        }
        val controller = LifecycleController()
        host.registry.currentState = Lifecycle.State.RESUMED
        // An observer added late is brought up to the host's current state, here RESUMED.
        host.registry.addObserver(controller)
        assertEquals(Lifecycle.State.RESUMED, controller.lifecycle.currentState)
        // close holds the controller at CREATED while the host moves on; open lets it follow the
        // host again, and a destroyed host leaves it at CREATED.
        controller.close()
        assertEquals(Lifecycle.State.CREATED, controller.lifecycle.currentState)
        assertFalse(controller.isRunning())
        host.registry.currentState = Lifecycle.State.STARTED
        assertEquals(Lifecycle.State.CREATED, controller.lifecycle.currentState)
        controller.open()
        assertEquals(Lifecycle.State.STARTED, controller.lifecycle.currentState)
        assertTrue(controller.isRunning())
        host.registry.currentState = Lifecycle.State.DESTROYED
        assertEquals(Lifecycle.State.CREATED, controller.lifecycle.currentState)
    }
}
