/*
 * Stand-in for the Braintree gateway, a billing service that cannot be had here. It makes the
 * client tokens that the wallet server hands out, answers the calls that the Braintree client SDK
 * makes with such a token (the gateway's configuration; a card tokenized into a nonce made from
 * that card), and tells the wallet server, once, which card a nonce stands for.
 */
package com.belravel.stubs

import com.belravel.stubs.StubBackend.Companion.json
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.util.Base64
import java.util.UUID

class BraintreeGatewayService(private val backend: StubBackend) : StubBackend.Handler {

    class Card(val type: String, val number: String, val cardholderName: String, val expirationMonth: String, val expirationYear: String)

    private val gson = Gson()
    private val fingerprints = HashSet<String>()
    private val nonces = HashMap<String, Card>()

    private val clientApiUrl get() = "${backend.url}braintree/client_api"

    /** A client token: base64 JSON naming the configuration's address and the fingerprint that authorizes the client. */
    fun clientToken(): String {
        val fingerprint = UUID.randomUUID().toString().replace("-", "")
        fingerprints += fingerprint
        val token = mapOf("version" to 2, "authorizationFingerprint" to fingerprint, "configUrl" to "$clientApiUrl/v1/configuration")
        return Base64.getEncoder().encodeToString(gson.toJson(token).toByteArray())
    }

    /** The card a nonce was made from; a nonce is used once. */
    fun redeem(nonce: String?): Card? = nonces.remove(nonce)

    override fun handle(exchange: HttpExchange, path: String, body: ByteArray): StubBackend.Reply? {
        if (!path.startsWith("/braintree/client_api/")) return null
        val request = if (body.isEmpty()) JsonObject() else gson.fromJson(String(body, Charsets.UTF_8), JsonObject::class.java)
        val fingerprint = request.get("authorizationFingerprint")?.asString
            ?: exchange.requestURI.query?.split('&')?.firstOrNull { it.startsWith("authorizationFingerprint=") }?.substringAfter('=')
        if (fingerprint !in fingerprints) return error(401, "Authorization fingerprint is invalid")
        return when (path) {
            "/braintree/client_api/v1/configuration" -> json(mapOf("clientApiUrl" to clientApiUrl, "environment" to "development",
                "merchantId" to "belravel", "challenges" to emptyList<String>(), "paypalEnabled" to false))
            "/braintree/client_api/v1/payment_methods/credit_cards" -> tokenize(request.getAsJsonObject("creditCard"))
            else -> null
        }
    }

    private fun tokenize(creditCard: JsonObject?): StubBackend.Reply {
        fun field(name: String) = creditCard?.get(name)?.asString.orEmpty()
        val number = field("number")
        if (!number.matches(Regex("[0-9]{12,19}"))) return error(422, "Credit card number is invalid")
        val type = TYPES.entries.firstOrNull { (prefix, _) -> number.startsWith(prefix) }?.value ?: "Unknown"
        val nonce = "tokencc_${type.lowercase().replace(" ", "")}_${number.takeLast(4)}_${UUID.randomUUID().toString().take(8)}"
        nonces[nonce] = Card(type, number, field("cardholderName"), field("expirationMonth"), field("expirationYear"))
        return json(mapOf("creditCards" to listOf(mapOf("type" to "CreditCard", "nonce" to nonce, "description" to "ending in ${number.takeLast(2)}",
            "details" to mapOf("cardType" to type, "lastTwo" to number.takeLast(2), "lastFour" to number.takeLast(4))))))
    }

    private fun error(status: Int, message: String) = StubBackend.Reply(status, gson.toJson(mapOf("error" to mapOf("message" to message))).toByteArray())

    companion object {
        private val TYPES = linkedMapOf("4" to "Visa", "34" to "American Express", "37" to "American Express", "5" to "MasterCard",
            "2" to "MasterCard", "6" to "Discover")
    }
}
