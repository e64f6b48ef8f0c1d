package com.selmemex.mobilesdk

/**
 * An error the SDK reports; its text is the message.
 */
class Error(val message: String) {
    override fun toString(): String = message
}
