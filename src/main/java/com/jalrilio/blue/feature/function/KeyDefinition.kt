/*
 * Maps each key event to a one-byte code, grouped by high nibble: clicks and scrolls sit under
 * 0x20, then the trigger, add and minus groups sit at 0x2_, 0x3_ and 0x4_.
 */
package com.jalrilio.blue.feature.function

enum class KeyDefinition(val value: Byte) {

    NONE(0x00),


    CLICK_UP_1(0x01),
    CLICK_UP_2(0x02),
    CLICK_UP_3(0x03),
    CLICK_UP_L(0x04),

    CLICK_DOWN_1(0x05),
    CLICK_DOWN_2(0x06),
    CLICK_DOWN_3(0x07),
    CLICK_DOWN_L(0x08),

    CLICK_LEFT_1(0x09),
    CLICK_LEFT_2(0x0A),
    CLICK_LEFT_3(0x0B),
    CLICK_LEFT_L(0x0C),

    CLICK_RIGHT_1(0x0D),
    CLICK_RIGHT_2(0x0E),
    CLICK_RIGHT_3(0x0F),
    CLICK_RIGHT_L(0x10),

    CLICK_CENTER_1(0x11),
    CLICK_CENTER_2(0x12),
    CLICK_CENTER_3(0x13),
    CLICK_CENTER_L(0x14),

    SCROLL_POSITIVE(0x15),
    SCROLL_NEGATIVE(0x16),


    /**
     * Codes 0x17 through 0x20 have no entry, so KeyDefinitionFeatureImpl drops such bytes.
     */
    TRIGGER_1(0x21),
    TRIGGER_2(0x22),
    TRIGGER_3(0x23),
    TRIGGER_L(0x24),

    ADD_1(0x31),
    ADD_PRESS(0x32),
    ADD_UP(0x33),

    MINUS_1(0x41),
    MINUS_PRESS(0x42),
    MINUS_UP(0x43)
}
