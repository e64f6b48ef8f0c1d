package com.selmemex.mobilesdk.callback

/** Implemented by the activity hosting the consent screens. */
interface ConsentCallback
