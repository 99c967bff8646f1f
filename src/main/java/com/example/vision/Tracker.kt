package com.example.vision

import org.opencv.core.CvException
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.opencv.core.Size
import org.opencv.video.TrackerMIL

/**
 * Follows one area from frame to frame with OpenCV's MIL tracker. [start] takes the area; the
 * tracker starts on the next frame that [track] gets. [track] answers the area in that frame and
 * the frame's size, or null when no area is tracked or the target is lost. It never throws, so
 * the analyzer always closes its frame.
 */
class Tracker {
    class Result(val rect: Rect, val size: Size)

    private var pending: Rect? = null
    private var impl: org.opencv.video.Tracker? = null

    @Synchronized
    fun start(area: Rect) {
        pending = area
        impl = null
    }

    @Synchronized
    fun track(frame: Mat): Result? {
        val size = Size(frame.cols().toDouble(), frame.rows().toDouble())
        return try {
            val area = pending
            if (area != null) {
                pending = null
                val rect = clamp(area, frame.cols(), frame.rows()) ?: return null
                impl = TrackerMIL.create().also { it.init(frame, rect) }
                return Result(rect, size)
            }
            val box = Rect()
            if (impl?.update(frame, box) == true) Result(box, size) else null
        } catch (e: CvException) {
            impl = null
            null
        }
    }

    @Synchronized
    fun stop() {
        pending = null
        impl = null
    }

    fun release() = stop()

    /** The part of area inside the frame; null when that has a side under [MIN_SIDE] px. */
    private fun clamp(area: Rect, width: Int, height: Int): Rect? {
        val x = maxOf(area.x, 0)
        val y = maxOf(area.y, 0)
        val w = minOf(area.x + area.width, width) - x
        val h = minOf(area.y + area.height, height) - y
        return if (w >= MIN_SIDE && h >= MIN_SIDE) Rect(x, y, w, h) else null
    }

    private companion object {
        /** MIL's init never returns on an area with a side of a few pixels. */
        const val MIN_SIDE = 8
    }
}
