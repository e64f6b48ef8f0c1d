/*
 * Checks the AmazonTAM module that SelmeMexPackage registers. A banner request with a slot id
 * resolves with a JSON object of the five bid params, and one with an empty slot id rejects with
 * REQUEST_ERROR and the SDK's message.
 */
package com.fentato

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AmazonTAMModuleTest {

    private val settled = mutableListOf<String>()

    /**
     * Records each settlement as one string, so a test can check both the outcome and the count.
     */
    private val promise = object : Promise {
        override fun resolve(value: Any?) {
            settled += "resolved $value"
        }

        override fun reject(code: String, message: String) {
            settled += "rejected $code: $message"
        }
    }

    /**
     * single fails unless exactly one module has that name.
     */
    private fun amazonTAM() = SelmeMexPackage()
        .createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))
        .single { it.name == "AmazonTAM" } as AmazonTAMModule

    @Test
    fun bannerBidResolvesTheFiveParams() {
        amazonTAM().requestBannerAd(300, 250, "slot-1", promise)

        val result = settled.single()
        assertTrue(result, result.startsWith("resolved {\"amzn_b\":\""))
        listOf("amzn_h", "dc", "amznp").forEach { assertTrue(result, result.contains("\"$it\":\"")) }
        // The slot value starts with m and the requested size, 300x250.
        assertTrue(result, result.contains("\"amznslots\":\"m300x250"))
    }

    @Test
    fun failedBannerBidRejectsWithTheSdkErrorCodeAndMessage() {
        amazonTAM().requestBannerAd(320, 50, "", promise)

        assertEquals(
            listOf("rejected REQUEST_ERROR: Failed to load banner ad from Amazon: No slot id was given"),
            settled
        )
    }
}
