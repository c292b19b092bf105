package com.belravel.loyalty.events

import com.belravel.loyalty.model.achievement.RequirementAction

/** Something the fan did that may earn loyalty points, posted on the "LOYALTY_BUS". */
class LoyaltyReportEvent @JvmOverloads constructor(val event: RequirementAction, val additionalParameters: Map<String, String>? = null)
