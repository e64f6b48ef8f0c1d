package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.EventOrigin

/**
 * The consent of this session: the stored TC string, the one for custom vendors, and where the
 * last choice was made (null when it was restored from storage).
 */
class SessionState(
    var consentString: String? = null,
    var customConsentString: String? = null,
    var origin: EventOrigin? = null
)
