/*
 * Lists disclosure kinds; each constant serializes as the lowercase string in its SerialName.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class DisclosureType {
    @SerialName("cookie")
    COOKIE,

    @SerialName("web")
    WEB,

    @SerialName("app")
    APP,
}
