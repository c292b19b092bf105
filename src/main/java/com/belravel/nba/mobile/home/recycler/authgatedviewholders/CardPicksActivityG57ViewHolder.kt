/*
 * Shows one promotion entry as an activity row. bind reads the entry through Card, sets its name,
 * loads its image URL into the icon with Picasso, writes the entry date, and then applies the card
 * style. The style callbacks send the primary color to the title and the secondary color to the
 * date.
 */
package com.belravel.nba.mobile.home.recycler.authgatedviewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nfl.bears.R

import java.text.SimpleDateFormat

class CardPicksActivityG57ViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val activityIconView: ImageView = itemView.findViewById(R.id.card_activity_icon)
    private val activityTitleView: TextView = itemView.findViewById(R.id.card_activity_title)
    private val activityDateView: TextView = itemView.findViewById(R.id.card_activity_date)

    override fun bind(card: ShadowCard) {

        val promotionEntry = Card.getPromotionEntryItem(card)
        if (promotionEntry != null) {

            activityTitleView.text = promotionEntry.name

            Picasso.get()
                .load(promotionEntry.imageUrl)
                .into(activityIconView)

            // The entry date is parsed as ISO 8601 and rewritten as two-digit month/day/year. Any
            // failure is logged and leaves the date view with its previous text.
            try {
                val promotionDate = DateFormatter.parseIso8601(promotionEntry.entryDate)
                val dateFormat = SimpleDateFormat("MM/dd/yy");
                activityDateView.text = dateFormat.format(promotionDate).toString()
            }catch (e: Exception){
                DLog.e("Date parsing failed for PicksActivity card", e)
            }

        }


        updateStyling(card.style)
    }

    override fun updateCardPrimaryTextColor(color: Int) {
        activityTitleView.setTextColor(color)
    }

    override fun updateCardSecondaryTextColor(color: Int) {
        activityDateView.setTextColor(color)
    }
}
