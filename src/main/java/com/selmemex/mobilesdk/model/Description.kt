package com.selmemex.mobilesdk.model

/** A paragraph of a Category with its tip. */
data class Description(val text: String?, val tip: String?)
