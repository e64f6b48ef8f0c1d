package com.selmemex.mobilesdk.data

import android.content.Context
import android.os.Build
import com.selmemex.mobilesdk.AppState
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.LangTopic
import com.selmemex.mobilesdk.model.configuration.Topics
import com.selmemex.mobilesdk.network.IabRetrofitClient
import com.selmemex.mobilesdk.util.ErrorLogger
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.Locale

/**
 * The consent server: the configuration for an SDK key, the consent records, and whether the
 * server wants the parameter map with them.
 */
class RemoteClient(private val context: Context, baseUrl: String, timeout: Long) {

    interface ConsentApi {
        @GET("configuration/{sdkKey}")
        suspend fun getConfiguration(@Path("sdkKey") sdkKey: String): Response<Configuration>

        @GET("consent-request")
        suspend fun requestConsent(@Query("sdkKey") sdkKey: String): Response<ConsentRequest>

        @POST("consents")
        suspend fun postConsent(@Body record: JsonObject): Response<JsonObject>
    }

    @Serializable
    class ConsentRequest(val sendParameters: Boolean? = null)

    private val api = IabRetrofitClient.retrofit(baseUrl, timeout).create(ConsentApi::class.java)

    /** The configuration for the key; null when the server cannot be reached or does not know it. */
    suspend fun getConfiguration(sdkKey: String): Configuration? = try {
        api.getConfiguration(sdkKey).let { if (it.isSuccessful) it.body() else null }
    } catch (e: Exception) {
        ErrorLogger.error(this, "Fetching the configuration failed: ${e.localizedMessage}")
        null
    }

    /**
     * Whether the server asks for the parameter map with the consent records of the key; null when
     * no configuration is loaded or the server cannot be asked.
     */
    suspend fun requestConsent(config: Configuration?, sdkKey: String?): Boolean? {
        if (config == null || sdkKey == null) return null
        return try {
            api.requestConsent(sdkKey).let { if (it.isSuccessful) it.body()?.sendParameters else null }
        } catch (e: Exception) {
            ErrorLogger.error(this, "Asking for the consent request failed: ${e.localizedMessage}")
            null
        }
    }

    /** Posts one consent record; true when the server stored it. */
    suspend fun postConsent(record: JsonObject): Boolean = try {
        api.postConsent(record).isSuccessful
    } catch (e: Exception) {
        ErrorLogger.error(this, "Sending consent failed: ${e.localizedMessage}")
        false
    }

    /** The parameter map: what the server may learn about the app and the device. */
    fun getParameters(): Map<String, String> = mapOf(
        "appId" to context.packageName,
        "os" to "android",
        "osVersion" to Build.VERSION.RELEASE,
        "language" to Locale.getDefault().language
    )

    object TopicsHelper {
        /**
         * The privacy information topics for the SDK's language, or for the configuration's default
         * locale when that language has none.
         */
        fun buildTopics(topics: Topics?, configuration: Configuration?): List<LangTopic>? {
            // Each language is a property of Topics named by its code; lists left null are not encoded.
            val byLanguage = IabRetrofitClient.json.encodeToJsonElement(Topics.serializer(), topics ?: return null).jsonObject
            val element = byLanguage[AppState.sdkConfigProvider.language()] as? JsonArray
                ?: configuration?.defaultLocale?.let { byLanguage[it] } as? JsonArray
                ?: return null
            return IabRetrofitClient.json.decodeFromJsonElement(ListSerializer(LangTopic.serializer()), element)
        }
    }
}
