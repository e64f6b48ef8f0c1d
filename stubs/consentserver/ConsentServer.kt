/*
 * Stands in for the consent server, which cannot be had here: a small working replacement on
 * 127.0.0.1 that serves the configuration, the vendor list and the vendor disclosures from the
 * files in stubs/consentserver/data/ and keeps the consent records posted to it in memory.
 */
package consentserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Start with [ConsentServer.start], stop with [stop]. Data files are read from
 * `stubs/consentserver/data/` below the working directory (the project folder in Maven runs);
 * the text `{{base}}` in them is replaced by [baseUrl].
 */
class ConsentServer private constructor(private val server: HttpServer, private val dataDir: File) {

    val port: Int = server.address.port

    /** `http://127.0.0.1:PORT`, without a trailing slash. */
    val baseUrl: String = "http://127.0.0.1:$port"

    // Posted consent records, in the order they came.
    private val records = mutableListOf<JsonObject>()

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, """{"error":"${e.javaClass.simpleName}"}""")
            } finally {
                exchange.close()
            }
        }
    }

    fun stop() {
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = parseQuery(exchange.requestURI.rawQuery)
        val get = exchange.requestMethod == "GET"
        val post = exchange.requestMethod == "POST"
        val configuration = Regex("/configuration/([A-Za-z0-9_-]+)").matchEntire(path)
        val disclosures = Regex("/disclosures/(\\d+)\\.json").matchEntire(path)
        when {
            get && configuration != null ->
                sendFile(exchange, "configurations/${configuration.groupValues[1]}.json")
            get && path == "/vendor-list.json" -> sendFile(exchange, "vendor-list.json")
            get && disclosures != null -> sendFile(exchange, "disclosures/${disclosures.groupValues[1]}.json")
            post && path == "/consents" -> {
                val record = try {
                    Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()) as? JsonObject
                } catch (e: IllegalArgumentException) {
                    null
                }
                if (record == null) {
                    send(exchange, 400, """{"error":"a JSON object is expected"}""")
                    return
                }
                val stored = synchronized(records) {
                    records.add(record)
                    records.count { it.sdkKey() == record.sdkKey() }
                }
                send(exchange, 200, buildJsonObject { put("stored", stored) }.toString())
            }
            get && path == "/consents" ->
                send(exchange, 200, JsonArray(recordsFor(query["sdkKey"])).toString())
            get && path == "/consent-request" -> {
                // The parameter map is asked for until a record for the key carries one.
                val sendParameters = recordsFor(query["sdkKey"]).none { it["parameters"] is JsonObject }
                send(exchange, 200, buildJsonObject { put("sendParameters", sendParameters) }.toString())
            }
            else -> send(exchange, 404, """{"error":"not found"}""")
        }
    }

    private fun recordsFor(sdkKey: String?): List<JsonObject> =
        synchronized(records) { records.filter { it.sdkKey() == sdkKey } }

    private fun JsonObject.sdkKey(): String? = (this["sdkKey"] as? JsonPrimitive)?.takeIf { it.isString }?.content

    private fun sendFile(exchange: HttpExchange, name: String) {
        val file = File(dataDir, name)
        if (!file.isFile) {
            send(exchange, 404, """{"error":"not found"}""")
            return
        }
        send(exchange, 200, file.readText().replace("{{base}}", baseUrl))
    }

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parseQuery(rawQuery: String?): Map<String, String> =
        rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate { pair ->
            val parts = pair.split("=", limit = 2)
            URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }

    companion object {
        const val DEFAULT_PORT = 18765

        /**
         * Starts a server on 127.0.0.1:[port]. Several test runs may share this machine, so a busy
         * port is retried for up to a minute rather than changed.
         */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = DEFAULT_PORT): ConsentServer {
            val dataDir = File(System.getProperty("user.dir"), "stubs/consentserver/data")
            val deadline = System.currentTimeMillis() + 60_000
            while (true) {
                try {
                    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
                    return ConsentServer(server, dataDir).also { server.start() }
                } catch (e: BindException) {
                    if (System.currentTimeMillis() > deadline) throw e
                    Thread.sleep(500)
                }
            }
        }
    }
}
