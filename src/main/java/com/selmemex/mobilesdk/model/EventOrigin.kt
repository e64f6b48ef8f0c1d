package com.selmemex.mobilesdk.model

/**
 * Where a consent choice was made.
 */
enum class EventOrigin {
    MANAGER
}
