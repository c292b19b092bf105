/*
 * Binds the headline box-score card: it asks the loader for the card's data when the card has none
 * yet and draws the box score once it is there.
 */
package com.belravel.nba.mobile.home.recycler

import android.view.View
import com.belravel.nba.mobile.home.CustomHeadlineBoxScoreViewHolder
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard

/** The headline game card: the card's box score, bound by CustomHeadlineBoxScoreViewHolder. */
class CardHeadlineBoxScoreViewHolder(itemView: View, private val loader: RecyclerViewDataLoader?) : BaseViewHolder(itemView) {

    private val headline = CustomHeadlineBoxScoreViewHolder(itemView)

    override fun bind(card: ShadowCard) {
        updateStyling(card.style)
        val boxScore = Card.getBoxScoreItem(card)
        // With no box score yet, loadDataFor fetches it and rebinds the row, and that rebind then
        // takes the else branch.
        if (boxScore == null) loader?.loadDataFor(card, adapterPosition) else headline.bind(boxScore)
    }
}
