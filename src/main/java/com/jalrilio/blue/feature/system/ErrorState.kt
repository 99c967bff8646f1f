/*
 * Error states, plus the per-product decoding of a raw error byte.
 */
package com.jalrilio.blue.feature.system

import com.jalrilio.blue.Product

enum class ErrorState {
    NORMAL,
    ERROR,
    INVALID_QUERY,
    ILLEGAL_OPERATION;

    companion object {
        /**
         * The same byte means different things per product: 0x01 is INVALID_QUERY on MU0, MU0_L
         * and MU1 but ERROR on M21. Unknown bytes and other products give NORMAL.
         */
        fun byteToError(product: Product, byte: Byte): ErrorState {
            return when (product) {
                Product.MU0, Product.MU0_L, Product.MU1 -> when (byte.toInt()) {
                    0x01 -> ErrorState.INVALID_QUERY
                    0x02 -> ErrorState.ILLEGAL_OPERATION
                    else -> NORMAL
                }

                Product.M21 -> when (byte.toInt()) {
                    0x01 -> ErrorState.ERROR
                    else -> NORMAL
                }

                else -> NORMAL
            }
        }
    }
}
