/*
 * Stand-in for the wallet server. It serves the wallet's configuration (data/wallet/config.json),
 * gives a wallet ticket for a signed-in account's ticket, and keeps each member's wallet (the
 * cards, transactions and their items of data/wallet/member.json to begin with): each code asked
 * for is a new one, and activating, deactivating and deleting cards change the member's list.
 * A gateway's context carries a client token of the Braintree stand-in (and Google Pay's requests);
 * a card provisioned with a nonce of that gateway joins the list; a payment with chosen cards is
 * recorded as a transaction and answered with a transaction token.
 * The SDK config itself is the data file wallet/sdk_config/APP_ID.json.
 * A card transferred to an email is pending for that account (a copy it may accept) until the sender
 * retracts it or the recipient declines it (both undo the transfer) or accepts it (the card moves).
 */
package com.belravel.stubs

import com.belravel.stubs.StubBackend.Companion.json
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.math.BigDecimal
import java.util.UUID

class WalletService(private val backend: StubBackend, private val accounts: AccountService) : StubBackend.Handler {

    private class Wallet(val maxCards: Int, val cards: MutableList<JsonObject>, val transactions: JsonArray, val details: JsonObject, var codes: Int = 0)

    private class Ticket(val member: String, val expiration: Long)

    private val gson = Gson()
    private val tickets = HashMap<String, Ticket>()
    private val wallets = HashMap<String, Wallet>()

    /** A pending transfer: the sender's card and the copy that waits in the recipient's wallet. */
    private class Transfer(val sender: Wallet, val card: JsonObject, val recipient: Wallet, val copy: JsonObject)

    private val transfers = ArrayList<Transfer>()

    private fun read(name: String): JsonObject = gson.fromJson(backend.dataText("wallet/$name"), JsonObject::class.java)

    override fun handle(exchange: HttpExchange, path: String, body: ByteArray): StubBackend.Reply? {
        if (path == "/ticket") return ticket(body)
        if (!path.startsWith("/wallet/") || path.startsWith("/wallet/sdk_config/")) return null
        if (path == "/wallet/config") return json(read("config.json"))
        val member = exchange.requestHeaders.getFirst("X-BelraVel-Ticket")?.let { tickets[it] }
            ?.takeIf { it.expiration > System.currentTimeMillis() }?.member
            ?: return error(401, "Not signed in", "Sign in to use your wallet.")
        val wallet = walletOf(member)
        val put = exchange.requestMethod == "PUT"
        return when {
            path == "/wallet/code" -> json(mapOf("code" to "$member-${++wallet.codes}-${UUID.randomUUID().toString().take(8)}",
                "codeFormat" to (query(exchange, "format") ?: "QR_CODE"), "requiresRefresh" to true, "refreshFrequency" to 30000))
            path == "/wallet/cards" && put -> update(wallet, body)
            TRANSFER.matches(path) -> transfer(wallet, member, path, body)
            path == "/wallet/cards" -> cards(wallet)
            exchange.requestMethod == "DELETE" && path.matches(Regex("/wallet/[^/]+/card/[^/]+")) -> delete(wallet, path)
            path == "/wallet/transactions" -> json(mapOf("transactions" to wallet.transactions))
            path.matches(Regex("/wallet/[^/]+/[^/]+/context")) -> context(path)
            path.matches(Regex("/wallet/[^/]+/[^/]+/[^/]+/provision")) -> provision(wallet, path, body)
            path == "/wallet/transactionToken" -> transactionToken(wallet, body)
            path.startsWith("/wallet/transactions/") -> wallet.details.get(path.substringAfterLast('/'))?.let { json(it) }
                ?: error(404, "Not found", "There is no such transaction.")
            else -> null
        }
    }

    private fun walletOf(member: String) = wallets.getOrPut(member) {
        val seed = read("member.json")
        Wallet(seed.get("maxCardsAllowed").asInt, seed.getAsJsonArray("cards").map { it.asJsonObject }.toMutableList(), seed.getAsJsonArray("transactions"),
            seed.getAsJsonObject("details"))
    }

    /** POST backendService/gateway/id/transfer, and its /cancel (retract), /accept and /decline. */
    private fun transfer(wallet: Wallet, member: String, path: String, body: ByteArray): StubBackend.Reply {
        val (service, gateway, id, action) = TRANSFER.matchEntire(path)!!.destructured
        val card = wallet.cards.firstOrNull { it.get("id").asString == id && it.get("backendService").asString == service && it.get("paymentGateway").asString == gateway }
            ?: return error(404, "Not found", "This card is not in your wallet.")
        val pending = transfers.firstOrNull { if (action == "/cancel") it.card === card else it.copy === card }
        if (action == "") {
            val request = gson.fromJson(String(body, Charsets.UTF_8), JsonObject::class.java)
            val email = request.get("recipientEmail")?.asString.orEmpty()
            val name = request.get("recipientName")?.asString.orEmpty()
            if (card.getAsJsonObject("metaData")?.get("showTransferButton")?.asBoolean != true) return error(409, "Not transferable", "This card cannot be transferred.")
            val recipientId = accounts.yinzIdOfEmail(email)
            if (recipientId == member) return error(409, "Not transferred", "You cannot transfer a card to yourself.")
            val copy = card.deepCopy().apply {
                addProperty("id", UUID.randomUUID().toString().take(8)); addProperty("isActive", false)
                remove("metaData"); flags("showAcceptButton" to true)
            }
            card.flags("showTransferButton" to false, "showRetractButton" to true)
            card.getAsJsonObject("tenderType").getAsJsonObject("metaData").addProperty("currentCardHolderName", name)
            val recipient = walletOf(recipientId)
            recipient.cards.add(copy)
            transfers.add(Transfer(wallet, card, recipient, copy))
            return json(mapOf("recipientName" to name, "recipientEmail" to email))
        }
        pending ?: return error(409, "No transfer", "This card has no pending transfer.")
        transfers.remove(pending)
        if (action == "/accept") {
            pending.sender.cards.remove(pending.card)
            pending.copy.flags("showAcceptButton" to false, "showTransferButton" to true)
        } else {
            pending.recipient.cards.remove(pending.copy)
            pending.card.flags("showTransferButton" to true, "showRetractButton" to false)
            pending.card.getAsJsonObject("tenderType").getAsJsonObject("metaData").remove("currentCardHolderName")
        }
        return json(JsonObject())
    }

    private fun JsonObject.flags(vararg flags: Pair<String, Boolean>) {
        if (!has("metaData")) add("metaData", JsonObject())
        flags.forEach { (name, value) -> getAsJsonObject("metaData").addProperty(name, value) }
    }

    /** A wallet ticket for a signed-in account's ticket, valid for an hour. */
    private fun ticket(body: ByteArray): StubBackend.Reply {
        val authTicket = runCatching { gson.fromJson(String(body, Charsets.UTF_8), JsonObject::class.java).get("authTicket")?.asString }.getOrNull()
        val member = accounts.yinzIdFor(authTicket)
            ?: return error(403, "Not signed in", "Sign in to use your wallet.")
        val ticket = Ticket(member, System.currentTimeMillis() + 3600 * 1000L)
        val id = UUID.randomUUID().toString()
        tickets[id] = ticket
        return json(mapOf("ticket" to id, "expiration" to ticket.expiration))
    }

    private fun cards(wallet: Wallet) = json(mapOf("paymentMethods" to wallet.cards,
        "metaData" to mapOf("maxCardsAllowed" to wallet.maxCards), "requiresRefresh" to false, "authorization" to "TOKEN"))

    /** Sets the active state of each card sent; refused when more selectable cards would be active than allowed. */
    private fun update(wallet: Wallet, body: ByteArray): StubBackend.Reply {
        val sent = gson.fromJson(String(body, Charsets.UTF_8), JsonObject::class.java).getAsJsonArray("paymentMethods")
            ?.associate { it.asJsonObject.get("id").asString to it.asJsonObject.get("isActive").asBoolean }.orEmpty()
        fun JsonObject.active() = sent[get("id").asString] ?: get("isActive").asBoolean
        val selectable = wallet.cards.count { it.active() && it.getAsJsonObject("tenderType").get("type").asString in SELECTABLE }
        if (selectable > wallet.maxCards) return error(409, "Too many cards", "You can use at most ${wallet.maxCards} cards at once.")
        wallet.cards.forEach { it.addProperty("isActive", it.active()) }
        return cards(wallet)
    }

    private fun delete(wallet: Wallet, path: String): StubBackend.Reply {
        val backendService = path.removePrefix("/wallet/").substringBefore('/')
        val card = wallet.cards.firstOrNull { it.get("id").asString == path.substringAfterLast('/') && it.get("backendService").asString == backendService }
            ?: return error(404, "Not found", "This card is not in your wallet.")
        wallet.cards.remove(card)
        return json(JsonObject())
    }

    /** A gateway's set-up: a Braintree client token, and the requests of Google Pay through that gateway. */
    private fun context(path: String): StubBackend.Reply {
        if (path.split('/')[3] != "BRAINTREE") return error(404, "Not found", "This payment gateway is not available.")
        val card = mapOf("type" to "CARD", "parameters" to mapOf("allowedAuthMethods" to listOf("PAN_ONLY"), "allowedCardNetworks" to listOf("VISA", "MASTERCARD")))
        val isReady = mapOf("apiVersion" to 2, "apiVersionMinor" to 0, "allowedPaymentMethods" to listOf(card))
        return json(mapOf("clientToken" to backend.service(BraintreeGatewayService::class.java).clientToken(), "googlePay" to mapOf(
            "environment" to "SANDBOX", "isAvailableRequestData" to gson.toJson(isReady),
            "paymentData" to gson.toJson(isReady + ("merchantInfo" to mapOf("merchantName" to "Bears"))))))
    }

    /** Adds the card that a Braintree nonce stands for to the member's cards (active when asked, within the maximum). */
    private fun provision(wallet: Wallet, path: String, body: ByteArray): StubBackend.Reply {
        val (backendService, gateway, tender) = path.removePrefix("/wallet/").split('/')
        val request = gson.fromJson(String(body, Charsets.UTF_8), JsonObject::class.java)
        val card = backend.service(BraintreeGatewayService::class.java).redeem(request.getAsJsonObject("tenderType")?.get("nonce")?.asString)
            ?.takeIf { gateway == "BRAINTREE" && tender == "OPENLOOP" }
            ?: return error(422, "Card not added", "This card could not be added to your wallet.")
        val active = request.get("isActive")?.asBoolean == true
        if (active && wallet.cards.count { it.get("isActive").asBoolean && it.getAsJsonObject("tenderType").get("type").asString in SELECTABLE } >= wallet.maxCards)
            return error(409, "Too many cards", "You can use at most ${wallet.maxCards} cards at once.")
        val added = gson.toJsonTree(mapOf("id" to "u" + UUID.randomUUID().toString().take(8), "type" to "PAYMENT", "backendService" to backendService,
            "paymentGateway" to gateway, "isActive" to active, "isUserAdded" to true, "metaData" to mapOf("showActivateButton" to true, "showDeleteButton" to true),
            "tenderType" to mapOf("type" to tender, "canDelete" to true, "metaData" to mapOf("name" to card.type, "originalCardHolderName" to card.cardholderName,
                "redactedCardNumber" to "**** ${card.number.takeLast(4)}", "expiryDate" to "${card.expirationMonth.padStart(2, '0')}/${card.expirationYear.takeLast(2)}"))))
            .asJsonObject
        wallet.cards += added
        return json(added)
    }

    /**
     * Pays amount with the chosen methods: the active stored values first, up to their balances, the
     * rest with the first card, PayPal, Venmo or Google Pay chosen. Records the transaction and
     * answers with its token.
     */
    private fun transactionToken(wallet: Wallet, body: ByteArray): StubBackend.Reply {
        val request = gson.fromJson(String(body, Charsets.UTF_8), JsonObject::class.java)
        val amount = request.get("amount")?.asBigDecimal?.takeIf { it.signum() > 0 }
            ?: return error(400, "No amount", "There is no amount to pay.")
        val chosen = request.getAsJsonArray("paymentMethods").map { sent ->
            val method = sent.asJsonObject
            if (method.get("ephemeral")?.asBoolean == true) method
            else wallet.cards.firstOrNull { it.get("id").asString == method.get("id")?.asString }
                ?: return error(404, "Not found", "A card chosen is not in your wallet.")
        }
        fun JsonObject.tender() = getAsJsonObject("tenderType")
        val tenders = mutableListOf<Map<String, Any?>>()
        var rest = amount
        chosen.filter { it.tender().get("type").asString == "VIRTUAL_CASH" }.forEach { stored ->
            val metaData = stored.tender().getAsJsonObject("metaData")
            val paid = rest.min(metaData.get("balance")?.asBigDecimal ?: BigDecimal.ZERO)
            if (paid.signum() > 0) {
                metaData.addProperty("balance", metaData.get("balance").asBigDecimal - paid)
                tenders += mapOf("logoUrl" to metaData.get("logoUrl")?.asString, "amount" to paid)
                rest -= paid
            }
        }
        if (rest.signum() > 0) {
            val payer = chosen.firstOrNull { it.tender().get("type").asString in SELECTABLE + "GOOGLEPAY" }
                ?: return error(402, "No card", "Choose a card to pay with.")
            tenders += mapOf("logoUrl" to payer.tender().getAsJsonObject("metaData")?.get("logoUrl")?.asString, "amount" to rest)
        }
        val id = "t${wallet.transactions.size() + 1}"
        wallet.transactions.asList().add(0, gson.toJsonTree(mapOf("transactionId" to id, "title" to "Payment", "date" to System.currentTimeMillis(),
            "total" to amount, "currencyCode" to "USD", "tenders" to tenders)))
        wallet.details.add(id, gson.toJsonTree(mapOf("transactionId" to id, "lineItems" to listOf(mapOf("name" to "Payment", "quantity" to 1, "price" to amount)))))
        return json(mapOf("token" to "tx_${id}_${UUID.randomUUID().toString().take(8)}"))
    }

    private fun query(exchange: HttpExchange, name: String) = exchange.requestURI.query?.split('&')
        ?.firstOrNull { it.startsWith("$name=") }?.substringAfter('=')

    private fun error(status: Int, title: String, message: String) =
        StubBackend.Reply(status, gson.toJson(mapOf("error" to mapOf("title" to title, "message" to message))).toByteArray())

    companion object {
        private val SELECTABLE = setOf("OPENLOOP", "VENMO", "PAYPAL")
        private val TRANSFER = Regex("/wallet/([^/]+)/([^/]+)/([^/]+)/transfer(|/cancel|/accept|/decline)")
    }
}
