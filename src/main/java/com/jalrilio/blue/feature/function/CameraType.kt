/*
 * Enumerates camera models and connection types, each carrying a label in value.
 */
package com.jalrilio.blue.feature.function

enum class CameraType(val value: String) {

    SHUTTER_CABLE("Shutter Cable"),

    CANON_USB("CANON USB"),
    SONY_MULTI("SONY Multi"),
    SONY_USB("SONY USB"),
    PANASONIC("PANASONIC 2.5mm"),
    PANASONIC_USB("PANASONIC USB"),
    NIKON_USB("NIKON USB"),
    FUJI_USB("FUJI USB"),
    BMD_LANC("BMD LANC"),
    MCSC_MULTI("MCSC-Multi"),
    MCSC_MULTI_C("MCSC-Multi/C"),
    MCSC_REMOTE("MCSC-Remote"),
    M3C_USB("M3C-USB"),
    M3C_LANC("M3C-LANC"),

    EOS_DSLR("EOS DSLR"),
    EOS_CINEMA("EOS CINEMA"),
    ALPHA("ALPHA"),
    GH("GH"),
    BMD("BMD"),
    CMR_NIKON("CMR NIKON"),
    CMR_OTHER("CMR OTHER"),
    GH4("GH4"),

    /**
     * Serves as the initial cameraType value in CameraFeatureImpl until a frame sets a real type.
     */
    UNKNOWN("Unknown");


}
