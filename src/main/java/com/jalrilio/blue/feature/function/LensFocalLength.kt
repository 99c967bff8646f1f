/*
 * Twelve fixed steps, each holding its number as an Int, from 8 to 600.
 */
package com.jalrilio.blue.feature.function

enum class LensFocalLength(val value: Int) {
    F_8  (8 ),
    F_15 (15),
    F_20 (20),
    F_24 (24),
    F_35 (35),
    F_50 (50),
    F_70 (70),
    F_100(100),
    F_135(135),
    F_200(200),
    F_400(400),
    F_600(600),
}
