package com.selmemex.mobilesdk.lrcallbacks.tcfcommands

import com.selmemex.mobilesdk.model.tcfcommands.TCData

/**
 * Receives the answer to a TCF command: the TC data, or null with success false.
 */
interface TcDataCallback {
    fun invoke(t: TCData?, success: Boolean)
}
