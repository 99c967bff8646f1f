/*
 * Names four upgrade branches, each carrying a lowercase string value.
 */
package com.jalrilio.blue.feature.upgrade

enum class Branch(val value: String) {
    TEST("test"),
    BETA("beta"),
    DEV("dev"),
    RELEASE("release");
}
