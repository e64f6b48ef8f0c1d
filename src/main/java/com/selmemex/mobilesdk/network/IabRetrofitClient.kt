/*
 * Builds Retrofit over OkHttp with one value for the connect and read timeouts and one shared Json
 * for decoding. RemoteClient and DatabaseStore reuse the companion's members, while each instance
 * builds its own Retrofit on first use.
 */
package com.selmemex.mobilesdk.network

import com.selmemex.mobilesdk.model.DisclosureResponse
import com.selmemex.mobilesdk.model.VendorList
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

/**
 * Retrofit client for the vendor list and the disclosure files, with a timeout in seconds.
 */
class IabRetrofitClient(private val baseUrl: String, private val timeout: Long) {

    interface VendorApi {
        @GET("vendor-list.json")
        suspend fun getVendorList(): Response<VendorList>

        // Disclosure files are fetched from the full URL each vendor names.
        @GET
        suspend fun fetchDisclosures(@Url url: String): Response<DisclosureResponse>
    }

    /**
     * Built once per instance, on the first vendorApi call.
     */
    private val retrofit: Retrofit by lazy { retrofit(baseUrl, timeout) }

    fun vendorApi(): VendorApi = retrofit.create(VendorApi::class.java)

    companion object {
        // ignoreUnknownKeys lets responses carry fields the models lack without failing to decode.
        internal val json = Json { ignoreUnknownKeys = true }

        // Each call builds a new OkHttpClient, so the clients made here share no connection pool.
        internal fun retrofit(baseUrl: String, timeout: Long): Retrofit {
            val client = OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .build()
            // A baseUrl with a path must end in '/', or Retrofit.Builder throws; relative paths
            // such as vendor-list.json resolve against it.
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
                .build()
        }
    }
}
