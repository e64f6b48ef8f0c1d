package com.selmemex.mobilesdk.lrcallbacks

import com.selmemex.mobilesdk.Error

/**
 * Told once when a call is done: success, or the error that stopped it.
 */
interface LRCompletionHandlerCallback {
    fun invoke(success: Boolean, error: Error?)
}
