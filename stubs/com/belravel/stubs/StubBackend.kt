/*
 * Stand-in for the app maker's servers (card feeds, XML feeds and the services the app calls),
 * which cannot be had here. One small HTTP server on a loopback port: it serves the data files
 * of stubs/data (on the class path under stubdata/; "@BASE@" in them stands for the backend's own
 * address) and the actions that services register.
 */
package com.belravel.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

class StubBackend private constructor(private val server: HttpServer) {

    /** A service's answer to one request, or null when it has none for that path. */
    fun interface Handler {
        fun handle(exchange: HttpExchange, path: String, body: ByteArray): Reply?
    }

    class Reply(val status: Int, val body: ByteArray, val contentType: String = "application/json")

    private val handlers = mutableListOf<Handler>()

    /** Method and path of every request, in order. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun register(handler: Handler) {
        handlers += handler
    }

    /** The registered service of a type, for services that work with another. */
    fun <T : Handler> service(type: Class<T>): T = handlers.filterIsInstance(type).first()

    private fun serve(exchange: HttpExchange) {
        exchange.use {
            val path = exchange.requestURI.path
            requests += "${exchange.requestMethod} $path"
            val body = exchange.requestBody.readBytes()
            val reply = handlers.firstNotNullOfOrNull { it.handle(exchange, path, body) }
                ?: dataFile(path)
                ?: Reply(404, "{\"message\":\"Not found: $path\"}".toByteArray())
            exchange.responseHeaders.add("Content-Type", reply.contentType)
            exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
        }
    }

    private fun dataFile(path: String): Reply? {
        if (path.contains("..")) return null
        val type = contentType(path)
        val body = if (type.startsWith("image")) StubBackend::class.java.getResource("/stubdata$path")?.readBytes() else dataText(path)?.toByteArray()
        return body?.let { Reply(200, it, type) }
    }

    /**
     * The text of a data file of stubs/data ("wallet/config.json"), or null. Addresses in the data
     * files are written relative to the backend: @BASE@ stands for its url.
     */
    fun dataText(path: String) = StubBackend::class.java.getResource("/stubdata/${path.removePrefix("/")}")?.readText()?.replace("@BASE@", url)

    fun stop() = server.stop(0)

    companion object {
        private val gson = Gson()

        /** A 200 answer with value as JSON. */
        fun json(value: Any) = Reply(200, gson.toJson(value).toByteArray())

        fun contentType(path: String) = when (path.substringAfterLast('.').lowercase()) {
            "json" -> "application/json"
            "xml" -> "text/xml"
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "html" -> "text/html"
            else -> "application/octet-stream"
        }

        /** The services of each area, with fresh state for each backend. */
        private fun registerServices(backend: StubBackend) {
            val accounts = AccountService(backend)
            backend.register(accounts)
            backend.register(WaiversService(backend, accounts))
            backend.register(KeepsakeService())
            backend.register(WalletService(backend, accounts))
            backend.register(AdsService(backend))
            backend.register(LoyaltyService(backend, accounts))
            backend.register(BraintreeGatewayService(backend))
        }

        /** Starts the backend on a loopback port (0: any free one). */
        @JvmStatic
        fun start(port: Int = 0): StubBackend {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val backend = StubBackend(server)
            registerServices(backend)
            server.createContext("/") { backend.serve(it) }
            server.start()
            return backend
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val backend = start(args.firstOrNull()?.toInt() ?: 8080)
            println("Stand-in backend at ${backend.url}")
        }
    }
}
