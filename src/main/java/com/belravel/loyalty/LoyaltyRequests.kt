package com.belravel.loyalty

import com.belravel.common.android.util.DLog
import com.belravel.loyalty.model.ticket.LoyaltyEventRequest
import com.belravel.loyalty.model.ticket.LoyaltyTicketResponse
import com.belravel.loyalty.network.LoyaltyRequestUtil
import com.belravel.nba.mobile.accounts.BelravelAccountManager

/**
 * Asks the loyalty service for a ticket for the signed-in account (handing in token, the ticket
 * held so far), keeps it with its expiry, then fetches the events that earn points.
 */
suspend fun fetchNewTicketRequest(token: String?, manager: LoyaltyManager) {
    val accessTicket = BelravelAccountManager.getCachedAccessTicket()
    if (accessTicket.isEmpty()) return
    val result = LoyaltyRequestUtil.getTicket(manager.getAPIHelper(), accessTicket, token)
    if (result is LoyaltyTicketResponse && !result.ticket.isNullOrEmpty()) {
        manager.loyaltyTicket = result.ticket
        manager.setLoyaltyExpiration(result.expiration.toString())
        LoyaltyRequestUtil.getActiveEarnEvents(manager.mContext)
    } else {
        DLog.v("LoyaltyManager", "No loyalty ticket")
    }
}

/** Reports one activity of the member, numbered by the client's sequence (kept in preferences). */
suspend fun submitEventRequest(event: String, manager: LoyaltyManager, params: Map<String, String>?) {
    val sequence = (manager.getPreference(manager.KEY_LOYALTY_CLIENT_SEQ_NUM)?.toLongOrNull() ?: 0L) + 1
    manager.savePreference(manager.KEY_LOYALTY_CLIENT_SEQ_NUM, sequence.toString())
    LoyaltyRequestUtil.submitEvent(manager.getAPIHelper(), LoyaltyEventRequest(event, sequence, params))
}
