package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.core.SdkConfigProvider

/**
 * What the screens read and change: the configuration, the vendor list and the consent choices.
 */
object AppState {
    val sdkConfigProvider = SdkConfigProvider
}
