package com.belravel.common.android.bus.events

/** Asks the card list to load its feed again. */
class ForceRefreshCardsListEvent
