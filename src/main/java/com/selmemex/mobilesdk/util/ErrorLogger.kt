package com.selmemex.mobilesdk.util

import android.util.Log

/**
 * Writes the SDK's log lines, tagged with the class of the object that logs.
 */
object ErrorLogger {
    fun info(source: Any, message: String?) {
        Log.i(tag(source), message ?: "")
    }

    fun error(source: Any, message: String?) {
        Log.e(tag(source), message ?: "")
    }

    fun debug(source: Any, message: String?) {
        Log.d(tag(source), message ?: "")
    }

    private fun tag(source: Any) = "LRPrivacyManager/" + source.javaClass.simpleName
}
