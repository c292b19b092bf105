/*
 * Stand-in for the loyalty service (the app maker's loyalty programme server). It keeps one
 * member's points, tier, rewards, redeemed rewards, auctions, activity history and vouchers in
 * memory, seeded from data/loyalty/member.json: redeeming takes the reward's points times the
 * quantity (refused, with a message, when the balance falls short), a voucher code adds its
 * points once, and each reported event adds its points and a history row. A signed-in account
 * (its access ticket, as the account service knows it) gets a loyalty ticket, or has the one it
 * holds renewed; requests carry either.
 */
package com.belravel.stubs

import com.belravel.stubs.StubBackend.Companion.json
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.util.UUID

class LoyaltyService(backend: StubBackend, private val accounts: AccountService) : StubBackend.Handler {

    private val gson = Gson()
    private val member: JsonObject = gson.fromJson(backend.dataText("loyalty/member.json"), JsonObject::class.java)
    private val tickets = HashSet<String>()
    private val usedVouchers = HashSet<String>()

    override fun handle(exchange: HttpExchange, path: String, body: ByteArray): StubBackend.Reply? {
        if (!path.startsWith("/loyalty/")) return null
        val accessTicket = exchange.requestHeaders.getFirst("X-BelraVel-Ticket").takeIf { accounts.profileOf(exchange) != null }.orEmpty()
        val request = runCatching { gson.fromJson(String(body), JsonObject::class.java) }.getOrNull() ?: JsonObject()
        if (path == "/loyalty/ticket") {
            // The ticket that the app holds (one a sign-in page stored) is renewed; without one, a new one.
            if (accessTicket.isEmpty()) return error(401, "Loyalty", "Please sign in.")
            val ticket = request["ticket"]?.takeUnless { it.isJsonNull }?.asString.orEmpty().ifEmpty { UUID.randomUUID().toString() }
            tickets += ticket
            return json(mapOf("ticket" to ticket, "expiration" to System.currentTimeMillis() + 24 * 3600 * 1000L))
        }
        if (accessTicket.isEmpty() && exchange.requestHeaders.getFirst("X-Loyalty-Ticket") !in tickets) {
            return error(401, "Loyalty", "Please sign in to see your rewards.")
        }
        val parts = path.removePrefix("/loyalty/").split('/')
        return when {
            path == "/loyalty/earn-events" -> json(member["earnEvents"].asJsonObject.keySet())
            path == "/loyalty/events" -> event(request["event"]?.asString.orEmpty())
            path == "/loyalty/program" -> json(program())
            path == "/loyalty/auctions" -> json(JsonObject().apply {
                add("rewards", JsonArray().apply { list("auctions").forEach { add(presented(it)) } })
                add("sponsorImageUrl", member["sponsorLogoUrl"])
                add("refreshInterval", member["refreshInterval"])
            })
            path == "/loyalty/vouchers" -> voucher(request["code"]?.asString.orEmpty().trim().uppercase())
            path == "/loyalty/transactions/cards" -> json(mapOf("cards" to list("activity").reversed()))
            parts[0] == "rewards" && parts.size == 2 -> reward(parts[1])?.let { json(presented(it)) } ?: noReward()
            parts[0] == "rewards" && parts.getOrNull(2) == "redeem" -> redeem(parts[1], request)
            parts[0] == "redeemed" && parts.size == 3 -> operate(parts[1], parts[2], request["recipient"]?.asString.orEmpty())
            else -> null
        }
    }

    private fun list(name: String): JsonArray = member.getAsJsonArray(name)

    private fun reward(id: String) = list("rewards").map { it.asJsonObject }.firstOrNull { it["id"].asString == id }

    private fun JsonObject.flag(name: String) = this[name]?.asBoolean == true

    /** The programme as the app reads it: every list but the member's own records. */
    private fun program() = JsonObject().apply {
        member.entrySet().filter { it.value.isJsonPrimitive || it.key == "tiers" || it.key == "tierMemberships" }.forEach { add(it.key, it.value) }
        add("availableRewards", JsonArray().apply { list("rewards").forEach { add(presented(it)) } })
        add("redeemedRewards", JsonArray().apply { list("redeemedRewards").forEach { add(presented(it)) } })
    }

    /** A reward (or a redeemed one's reward) with its presentation as JSON text, as the app reads it. */
    private fun presented(element: JsonElement): JsonObject = element.asJsonObject.deepCopy().apply {
        get("extraData")?.takeIf { it.isJsonObject }?.let { addProperty("extraData", it.toString()) }
        get("reward")?.let { add("reward", presented(it)) }
    }

    private fun addPoints(points: Long) {
        member.addProperty("redeemablePoints", member["redeemablePoints"].asLong + points)
        member.addProperty("lifetimePoints", member["lifetimePoints"].asLong + points)
    }

    /** A row of the member's activity: a card of type with its item. */
    private fun record(type: String, item: Map<String, Any?>) =
        list("activity").add(gson.toJsonTree(mapOf("type" to type, "analyticsId" to "activity", "item" to item)))

    private fun event(name: String): StubBackend.Reply {
        val earn = member["earnEvents"].asJsonObject[name]?.asJsonObject ?: return error(404, "Loyalty", "No points for $name.")
        val points = earn["points"].asLong
        addPoints(points)
        record("H26", mapOf("title" to earn["title"].asString, "pointsEarned" to points, "timestamp" to System.currentTimeMillis()))
        return json(mapOf("pointsEarned" to points))
    }

    private fun voucher(code: String): StubBackend.Reply {
        val points = member["vouchers"].asJsonObject[code]?.asLong ?: return error(404, "Voucher", "$code is not a valid code.")
        if (!usedVouchers.add(code)) return error(409, "Voucher", "This code has already been used.")
        addPoints(points)
        record("H26P", mapOf("Title" to "Voucher $code", "PointValue" to points, "PointCode" to code, "Timestamp" to System.currentTimeMillis()))
        return json(mapOf("title" to "Voucher redeemed", "message" to "$points points were added to your balance.", "pointsEarned" to points))
    }

    private fun redeem(id: String, request: JsonObject): StubBackend.Reply {
        val reward = reward(id) ?: return noReward()
        val quantity = request["quantity"]?.asInt ?: 0
        val max = reward["maxRedemptionPerTrans"]?.asLong ?: 1
        val cost = reward["points"].asLong * quantity
        val balance = member["redeemablePoints"].asLong
        val refusal = when {
            !reward.flag("redeemable") -> "This reward cannot be redeemed."
            quantity < 1 || quantity > max -> "You can redeem 1 to $max of this reward."
            cost > balance -> "You need $cost points for this reward and have $balance."
            else -> null
        }
        if (refusal != null) return json(mapOf("isRedeemed" to false, "message" to refusal))
        member.addProperty("redeemablePoints", balance - cost)
        reward.addProperty("lastRedemptionTimestamp", System.currentTimeMillis())
        val redeemed = JsonObject().apply {
            addProperty("id", "rr-${list("redeemedRewards").size() + 1}")
            add("reward", reward.deepCopy())
            addProperty("quantity", quantity)
            addProperty("pickupLocation", request["pickupLocation"]?.takeUnless { it.isJsonNull }?.asString)
            listOf("isRedeemed", "isClaimable", "isTransferable").forEach { addProperty(it, true) }
        }
        list("redeemedRewards").add(redeemed)
        val title = reward["extraData"].asJsonObject["title"].asString
        record("H26R", mapOf("title" to title, "paymentMethod" to "POINT", "points" to cost, "timestamp" to System.currentTimeMillis()))
        return json(mapOf("isRedeemed" to true, "message" to "You redeemed $title.", "redeemedReward" to presented(redeemed)))
    }

    /** Claims, transfers (to recipient), retracts or accepts a redeemed reward. */
    private fun operate(id: String, operation: String, recipient: String): StubBackend.Reply {
        val redeemed = list("redeemedRewards").map { it.asJsonObject }.firstOrNull { it["id"].asString == id }
            ?: return error(404, "Rewards", "No such redeemed reward.")
        val allowed = mapOf("claim" to "isClaimable", "transfer" to "isTransferable", "retract" to "isRetractable", "accept" to "isAcceptable")[operation]
        if (allowed == null || !redeemed.flag(allowed)) return error(409, "Rewards", "This reward cannot be ${operation}ed now.")
        if (operation == "transfer" && recipient.isBlank()) return error(400, "Rewards", "Please enter who receives it.")
        redeemed.addProperty(allowed, false)
        when (operation) {
            "transfer" -> redeemed.addProperty("isRetractable", true).also { redeemed.addProperty("transferDetails", "Transferred to $recipient") }
            "retract" -> redeemed.addProperty("isTransferable", true).also { redeemed.remove("transferDetails") }
            "accept" -> listOf("isRedeemed", "isClaimable").forEach { redeemed.addProperty(it, true) }
        }
        return json(presented(redeemed))
    }

    private fun noReward() = error(404, "Rewards", "This reward is no longer offered.")

    private fun error(status: Int, title: String, message: String) =
        StubBackend.Reply(status, gson.toJson(mapOf("error" to mapOf("title" to title, "message" to message))).toByteArray())

}
