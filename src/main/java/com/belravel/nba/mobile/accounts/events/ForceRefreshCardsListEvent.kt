package com.belravel.nba.mobile.accounts.events

/** Asks the card list to load its feed again. */
class ForceRefreshCardsListEvent
