/*
 * Stand-in for the waivers service. It keeps the waivers (data/waivers/waivers.json) and, for each
 * signed-in user, the user's sub-accounts (children) and the waivers that each account has
 * signed. A signature image posted for a waiver marks it COMPLETED for that account at the time it
 * came; a sub-account posted is added to the user's. A waiver with "forSubAccount" is signed for a
 * child: its card shows the child added last, or none.
 */
package com.belravel.stubs

import com.belravel.stubs.StubBackend.Companion.json
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class WaiversService(backend: StubBackend, private val accounts: AccountService) : StubBackend.Handler {

    private class SubAccount(val id: String, val firstName: String, val lastName: String, val dob: String, val gender: String)

    private class User(val subAccounts: MutableList<SubAccount> = mutableListOf(), val signed: MutableMap<String, Long> = mutableMapOf(),
                       val signatures: MutableMap<String, ByteArray> = mutableMapOf())

    private val gson = Gson()
    private val waivers: Map<String, JsonObject>
    private val users = HashMap<String, User>()

    init {
        waivers = gson.fromJson(backend.dataText("waivers/waivers.json"), Array<JsonObject>::class.java).associateBy { it.get("id").asString }
    }

    override fun handle(exchange: HttpExchange, path: String, body: ByteArray): StubBackend.Reply? {
        if (!path.startsWith("/waivers/")) return null
        val profile = accounts.profileOf(exchange) ?: return error(401, "Not signed in", "Sign in to see and sign your waivers.")
        val user = users.getOrPut(profile.getValue("email").lowercase()) { User() }
        val query = exchange.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
        val parts = path.removePrefix("/waivers/").split('/')
        val post = exchange.requestMethod == "POST"
        if (parts == listOf("subaccounts") && post) return addSubAccount(user, body)
        val waiver = waivers[parts[0]] ?: return error(404, "Unknown waiver", "There is no waiver ${parts[0]}.")
        val forChild = waiver.get("forSubAccount")?.asBoolean == true
        return when (parts.getOrNull(1)) {
            "account" -> json(accountWaiver(waiver, profile, user, if (forChild) user.subAccounts.lastOrNull() ?: return json(mapOf("waiver" to waiver)) else null))
            "signature" -> if (!post) null else {
                val child = query["subAccountId"]?.let { id -> user.subAccounts.find { it.id == id } ?: return error(404, "Unknown child", "There is no child $id.") }
                when {
                    forChild && child == null -> error(400, "Child needed", "This waiver is signed for a child.")
                    waiver.get("isSignatureRequired")?.asBoolean == true && !isPng(body) -> error(400, "Signature needed", "Please sign the waiver.")
                    else -> {
                        val key = "${parts[0]}/${child?.id ?: "self"}"
                        user.signed[key] = System.currentTimeMillis()
                        user.signatures[key] = body
                        json(accountWaiver(waiver, profile, user, child))
                    }
                }
            }
            else -> null
        }
    }

    /** The waiver with its account: the user's own, or [child]; isSigned and signedTimestamp tell whether it is COMPLETED. */
    private fun accountWaiver(waiver: JsonObject, profile: Map<String, String>, user: User, child: SubAccount?): Map<String, Any?> {
        val signed = user.signed["${waiver.get("id").asString}/${child?.id ?: "self"}"]
        val name = child?.let { "${it.firstName} ${it.lastName}" } ?: listOfNotNull(profile["first_name"], profile["last_name"]).joinToString(" ")
        return mapOf("waiver" to waiver, "account" to mapOf("name" to name, "subAccountId" to child?.id, "isSigned" to (signed != null), "signedTimestamp" to signed))
    }

    private fun addSubAccount(user: User, body: ByteArray): StubBackend.Reply {
        val request = runCatching { gson.fromJson(String(body), JsonObject::class.java) }.getOrNull()
        fun field(name: String) = request?.get(name)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
        val dob = runCatching { SimpleDateFormat("MM/dd/yyyy").apply { isLenient = false }.parse(field("dob")) }.getOrNull()
        if (field("firstName").isEmpty() || field("lastName").isEmpty() || dob == null || dob.after(Date())) {
            return error(400, "Child not added", "A first and last name and a past date of birth are needed.")
        }
        val child = SubAccount(UUID.randomUUID().toString(), field("firstName"), field("lastName"), field("dob"), field("gender"))
        user.subAccounts += child
        return json(mapOf("subAccount" to mapOf("id" to child.id, "firstName" to child.firstName, "lastName" to child.lastName)))
    }

    private fun isPng(body: ByteArray) = body.size > 8 && body[0] == 0x89.toByte() && String(body, 1, 3) == "PNG"

    private fun error(status: Int, title: String, message: String) =
        StubBackend.Reply(status, gson.toJson(mapOf("title" to title, "message" to message)).toByteArray())

}
