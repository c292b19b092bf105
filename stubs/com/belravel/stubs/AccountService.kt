/*
 * Stand-in for the sign-in and profile service (a sign-in service is not rebuilt). It accepts any
 * non-empty email and password and issues a ticket valid for a day; it keeps each account's
 * profile (the accounts of data/sso/accounts.json to begin with) and what is saved to it, and
 * stores uploaded profile images, serving them back at the URL it returns.
 */
package com.belravel.stubs

import com.belravel.stubs.StubBackend.Companion.json
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import java.util.UUID

class AccountService(private val backend: StubBackend) : StubBackend.Handler {

    private class Entry(val segment: String, val value: String)

    private class Account(val yinzId: String, val profile: MutableMap<String, Entry>)

    private class Ticket(val account: Account, val expiration: Long)

    private val gson = Gson()
    private val accounts = HashMap<String, Account>()
    private val tickets = HashMap<String, Ticket>()
    private val images = HashMap<String, ByteArray>()

    init {
        val seed = gson.fromJson<Map<String, Map<String, String>>>(backend.dataText("sso/accounts.json"),
            object : TypeToken<Map<String, Map<String, String>>>() {}.type)
        seed.forEach { (email, profile) -> account(email).profile.putAll(profile.mapValues { Entry("USER", it.value) }) }
    }

    private fun account(email: String) = accounts.getOrPut(email.lowercase()) {
        Account("yinz-${accounts.size + 1}", mutableMapOf("email" to Entry("USER", email)))
    }

    override fun handle(exchange: HttpExchange, path: String, body: ByteArray): StubBackend.Reply? {
        val account = accountOf(exchange.requestHeaders.getFirst("X-BelraVel-Ticket"))
        val segment = exchange.requestURI.query?.substringAfter("segment=", "")?.substringBefore('&').orEmpty().ifEmpty { "USER" }
        return when {
            path == "/sso/login" -> login(body)
            path == "/sso/profile/card" -> json(mapOf("first" to account?.profile?.get("first_name")?.value,
                "last" to account?.profile?.get("last_name")?.value, "profileImage" to account?.profile?.get("image_url")?.value))
            path.startsWith("/sso/images/") -> images[path]?.let { StubBackend.Reply(200, it, "image/png") }
            !path.startsWith("/sso/profile") -> null
            account == null -> StubBackend.Reply(401, """{"message":"Not signed in"}""".toByteArray())
            path == "/sso/profile/image" -> {
                val image = "/sso/images/${UUID.randomUUID()}.png"
                images[image] = body
                json(mapOf("url" to backend.url + image.drop(1)))
            }
            path == "/sso/profile" && exchange.requestMethod == "POST" -> {
                gson.fromJson(String(body), Array<JsonObject>::class.java).forEach { pair ->
                    account.profile[pair.get("key").asString] = Entry(segment, pair.get("value").asString)
                }
                json(account.profile)
            }
            path == "/sso/profile" -> json(account.profile)
            else -> null
        }
    }

    /** The profile (email, names, …) of the account whose valid ticket [exchange] carries, or null. */
    fun profileOf(exchange: HttpExchange): Map<String, String>? =
        accountOf(exchange.requestHeaders.getFirst("X-BelraVel-Ticket"))?.profile?.mapValues { it.value.value }

    private fun login(body: ByteArray): StubBackend.Reply {
        val request = runCatching { gson.fromJson(String(body), JsonObject::class.java) }.getOrNull()
        val email = request?.get("email")?.asString.orEmpty()
        if (email.isBlank() || request?.get("password")?.asString.isNullOrEmpty()) {
            return StubBackend.Reply(401, """{"message":"Email and password are needed"}""".toByteArray())
        }
        val now = System.currentTimeMillis()
        val ticket = Ticket(account(email), now + 24 * 3600 * 1000L)
        val id = UUID.randomUUID().toString()
        tickets[id] = ticket
        return json(mapOf("ticket" to id, "expiration_abs_millis" to ticket.expiration, "yinzId" to ticket.account.yinzId,
            "segmentationToken" to mapOf("token" to UUID.randomUUID().toString(), "issueTime" to now, "refreshInterval" to 3600 * 1000L)))
    }

    /** The account of an email (a new one for an email not seen yet), e.g. a transfer's recipient. */
    fun yinzIdOfEmail(email: String): String = account(email).yinzId

    /** The account that a valid ticket belongs to (for the other services). */
    fun yinzIdFor(ticket: String?): String? = accountOf(ticket)?.yinzId

    /** The account of a ticket that has not expired, or null. */
    private fun accountOf(ticket: String?) = tickets[ticket]?.takeIf { it.expiration > System.currentTimeMillis() }?.account
}
