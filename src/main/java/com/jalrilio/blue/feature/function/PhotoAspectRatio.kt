/*
 * Photo aspect ratios with a label and a short-to-long coefficient, e.g. 9/16≈0.56.
 */
package com.jalrilio.blue.feature.function

enum class PhotoAspectRatio(val coefficient: Double, val description: String) {
    P_4TO3(0.75, description = "4:3"),
    P_16TO9(0.56, description = "16:9"),
    P_16TO10(0.62, description = "16:10");
}
