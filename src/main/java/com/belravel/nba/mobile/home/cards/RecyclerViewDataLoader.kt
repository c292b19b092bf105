package com.belravel.nba.mobile.home.cards

/** Loads the item of a card that came without one, then binds the card at [position] again. */
interface RecyclerViewDataLoader {
    fun loadDataFor(card: ShadowCard, position: Int)
}
