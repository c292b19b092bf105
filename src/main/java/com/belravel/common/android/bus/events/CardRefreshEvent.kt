package com.belravel.common.android.bus.events

/** Asks the card list to bind the card at [cardPosition] again. */
class CardRefreshEvent(val cardPosition: Int)
