/*
 * Lists an idle state, edit and set states, and start/end pairs for preview, zero, time-lapse and
 * track-video phases.
 */
package com.jalrilio.blue.feature.function

enum class TimeLapseStatus {
    IDLE,
    EDIT,
    SET,
    PREVIEW_START,
    PREVIEW_END,
    ZERO_START,
    ZERO_END,
    TIMELAPSE_START,
    TIMELAPSE_END,
    TRACK_VIDEO_START,
    TRACK_VIDEO_END;
}
