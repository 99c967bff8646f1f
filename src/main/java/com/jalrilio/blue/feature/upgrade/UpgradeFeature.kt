/*
 * Upgrade feature contract: exposes a progress StateFlow, reads the product code from the device,
 * and suspends in start with the image bytes.
 */
package com.jalrilio.blue.feature.upgrade

import com.jalrilio.blue.StatusCode
import com.jalrilio.blue.feature.Feature
import kotlinx.coroutines.flow.StateFlow

interface UpgradeFeature : Feature {

    val progress: StateFlow<Int>

    fun getCode(): String {
        return this.device.product.code
    }

    /***
     * throw IllegalStateException
     *
     * SUCCESS
     * FAILURE
     */
    @Throws(IllegalStateException::class)
    suspend fun start(bytes: ByteArray): StatusCode

}
