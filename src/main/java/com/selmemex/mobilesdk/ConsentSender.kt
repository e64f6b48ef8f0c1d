package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.core.SdkConfigProvider
import com.selmemex.mobilesdk.data.RemoteClient
import com.selmemex.mobilesdk.database.DatabaseStore
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.network.IabRetrofitClient
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Sends the consent records of the session to the server. A record is posted only once the
 * configuration is loaded; one that cannot be posted is kept in the database until it is resent.
 */
class ConsentSender(
    private val sdkKey: String?,
    private val remoteClient: RemoteClient?,
    private val database: DatabaseStore?
) {

    suspend fun sendConsent(state: SessionState?, config: Configuration?) {
        send(record(state ?: return, null) ?: return, config)
    }

    /** Sends the session's consent again, with the parameter map the server asked for. */
    suspend fun sendConsentWithMap(config: Configuration?, params: Map<String, String>?) {
        send(record(SdkCore.sessionState ?: return, params) ?: return, config)
    }

    /** Posts each unsent record, with the parameter map, and drops those the server stored. */
    suspend fun resendConsent(config: Configuration?, params: Map<String, String>?) {
        val store = database ?: return
        store.unsentConsents().forEach { (id, text) ->
            val record = IabRetrofitClient.json.parseToJsonElement(text).jsonObject
            val withParams = if (params == null) record else JsonObject(record + ("parameters" to parameters(params)))
            if (post(withParams, config)) store.deleteUnsentConsent(id)
        }
    }

    fun getVendor(vendorId: Int): Vendor? =
        SdkConfigProvider.vendorList()?.vendorsList?.firstOrNull { it.id == vendorId }

    private fun record(state: SessionState, params: Map<String, String>?): JsonObject? {
        val consentString = state.consentString ?: return null
        return buildJsonObject {
            put("sdkKey", sdkKey)
            put("consentString", consentString)
            put("customConsentString", state.customConsentString)
            put("origin", state.origin?.name)
            put("created", System.currentTimeMillis())
            if (params != null) put("parameters", parameters(params))
        }
    }

    private fun parameters(params: Map<String, String>) = JsonObject(params.mapValues { JsonPrimitive(it.value) })

    private suspend fun send(record: JsonObject, config: Configuration?) {
        if (!post(record, config)) database?.saveUnsentConsent(record.toString())
    }

    private suspend fun post(record: JsonObject, config: Configuration?): Boolean =
        config != null && remoteClient?.postConsent(record) == true
}
