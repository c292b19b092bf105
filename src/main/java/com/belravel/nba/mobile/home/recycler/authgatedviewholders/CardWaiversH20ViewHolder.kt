/*
 * Binds a home-feed card that shows one account waiver, or a prompt to add a sub-account when the
 * waiver item has no account. bind first asks the optional loader for data when the card has no
 * waiver item yet, then fills the views from the item and applies the card style; a card still
 * lacking an item is left untouched. bindWaiverItem chooses between the waiver row and the
 * sub-account row and sets status, icons and click targets from the account's signed flag and the
 * waiver type. Both status branches finish through updateBackground, which puts one rounded,
 * bordered shape on the containers and the card, while formatDate supplies the text shown after
 * "Signed:".
 */
package com.belravel.nba.mobile.home.recycler.authgatedviewholders

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.UiUtils
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.waivers.model.waivers.AccountWaiver
import com.belravel.nba.mobile.waivers.ui.AddSubAccountActivity
import com.belravel.nba.mobile.waivers.ui.WaiversActivity
import com.belravel.nba.mobileapp.R

import java.text.SimpleDateFormat
import java.util.Date

class CardWaiversH20ViewHolder(itemView: View, private val loader: RecyclerViewDataLoader?): BaseViewHolder(itemView) {

    private val waiverContainer: ViewGroup = itemView.findViewById(R.id.waivers_item_container)
    private val waiverStatusLabel: TextView = itemView.findViewById(R.id.waiver_status_label)
    private val waiverStatusIcon: ImageView = itemView.findViewById(R.id.waiver_status_icon)
    private val waiverTimestampLabel: TextView = itemView.findViewById(R.id.waiver_timestamp_label)
    private val waiverTypeIcon: ImageView = itemView.findViewById(R.id.waiver_type_icon)
    private val waiverTypeLabel: TextView = itemView.findViewById(R.id.waiver_type_label)
    private val waiverAccountLabel: TextView = itemView.findViewById(R.id.waiver_account_label)

    private val subAccountContainer: ViewGroup = itemView.findViewById(R.id.waivers_subaccount_container)
    private val subAccountLabelView: TextView = itemView.findViewById(R.id.waiver_subaccount_label)
    private val addSubAccountIcon: ImageView = itemView.findViewById(R.id.waiver_subaccount_icon)

    override fun bind(card: ShadowCard) {

        // The item is read again on the next line after the load request, so a loader that fills
        // it synchronously is bound in this same pass; otherwise nothing is bound now.
        if (Card.getWaiverItem(card) == null) {
            loader?.loadDataFor(card, adapterPosition)
        }

        Card.getWaiverItem(card)?.let {
            bindWaiverItem(it, card)
            updateStyling(card.style)
        }
    }

    private fun bindWaiverItem(waiverItem: AccountWaiver?, card: ShadowCard) {

        waiverItem?.let {

            // The minor analytics type is rebuilt on every bind from the card's content type,
            // analytics id and carousel position, with an empty last argument.
            cardView.redesignAnalyticsReporter.apply {
                overrideAnalyticsTypeMinor(
                    buildAnalyticsTypeMinor(
                        card.contentType,
                        card.analyticsId,
                        card.carouselPosition,
                        ""
                    )
                )
            }

            // With an account but no waiver, neither container's visibility is changed here, so
            // both keep whatever an earlier bind left on this holder.
            if (waiverItem.account != null) {
                waiverItem.waiver?.let { waiver ->

                    waiverContainer.show()
                    subAccountContainer.hide()

                    // Waiver Type Label
                    waiverTypeLabel.text = waiver.title

                    // Name label
                    waiverAccountLabel.text = waiverItem.account?.name

                    // Status insert
                    when (waiverItem.account?.isSigned) {
                        // Only an explicit false lands here; true and a null isSigned both take
                        // the else branch and show COMPLETED.
                        false -> {
                            waiverStatusIcon.setImageResource(R.drawable.icon_unchecked)
                            waiverStatusLabel.text = "INCOMPLETE"

                            waiverTimestampLabel.hide()

                            // Container onclick, only when waiver needs to be completed
                            waiverContainer.setOnClickListener {
                                waiverItem.waiver?.let { waiver ->
                                    val intent =
                                        WaiversActivity.buildIntent(
                                            context,
                                            waiverItem,
                                            "WAIVERS",
                                            waiver.id,
                                            ""
                                        )
                                    context.startActivity(intent)
                                }
                            }

                            // Incomplete waivers get the style's border color, while completed
                            // ones below use the secondary tint as the border, so the border color
                            // follows the status.
                            updateBackground(
                                card.style.getCardBGColor(context),
                                card.style.getCardBorderColor(context),
                                card.style.cardCornerRadius.radiusInDp
                            )
                        }
                        else -> {
                            waiverStatusIcon.setImageResource(com.belravel.nfl.bears.R.drawable.icon_check)
                            waiverStatusLabel.text = "COMPLETED"
                            // Completed waivers open nothing; drop a listener from an earlier bind
                            waiverContainer.setOnClickListener(null)
                            waiverStatusLabel.setTextColor(card.style.getCardSecondaryTintColor(context))
                            // Signed date
                            val signedDate =
                                formatDate(
                                    waiverItem.account?.signedTimestamp
                                )
                            // formatDate returns an empty string for a null timestamp or a
                            // formatting failure, so the timestamp label is hidden in both cases.
                            if (signedDate.isEmpty()) {
                                waiverTimestampLabel.hide()
                            } else {
                                waiverTimestampLabel.show()
                                waiverTimestampLabel.text = "Signed: $signedDate"
                            }

                            waiverStatusIcon.setColorFilter(card.style.getCardSecondaryTintColor(context))
                            updateBackground(
                                card.style.getCardBGColor(context),
                                card.style.getCardSecondaryTintColor(context),
                                card.style.cardCornerRadius.radiusInDp
                            )
                        }
                    }

                    // Waiver Type icons
                    val type = waiver.type
                    // The type is compared in lower case, so "Event Waiver" and "event waiver"
                    // match alike; any other type leaves the icon as the layout or an earlier bind
                    // set it.
                    if (!type.isNullOrEmpty()) {
                        when (type.lowercase()) {
                            "event waiver" -> {
                                waiverTypeIcon.setImageResource(com.belravel.nfl.bears.R.drawable.icon_edit)
                            }
                            "designated driver" -> {
                                waiverTypeIcon.setImageResource(R.drawable.icon_vehicle)
                            }
                        }
                    }
                }
            } else {
                // Account is null, Switch with sub account
                waiverContainer.hide()
                subAccountContainer.show()
            }

            // This listener is set for every non-null item, whichever container is visible, and
            // passes the whole waiver item to AddSubAccountActivity.
            subAccountContainer.setOnClickListener {
                val intent =
                    AddSubAccountActivity.buildIntent(
                        context,
                        waiverItem,
                        "WAIVERS_ADD_SUBACCOUNT",
                        "",
                        ""
                    )
                context.startActivity(intent)
            }
        }
    }

    /**
     * Generic function to format Date from Epoch
     */
    fun formatDate(timestamp: Long?): String {
        // Stays empty when the timestamp is null or formatting throws.
        var formattedDate = ""
        timestamp?.let {
            try {
                // The value is read as epoch milliseconds and printed in the default locale and
                // time zone as 12-hour time, AM/PM marker, then date; in UTC an epoch of 0 gives
                // "12:00 AM 1970/01/01".
                val dateFormat = SimpleDateFormat("hh:mm aa yyyy/MM/dd")
                formattedDate = dateFormat.format(Date(it))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return formattedDate
    }

    /**
     * Update background to round rectangle
     */
    fun updateBackground(cardBGColor: Int, cardBorderColor: Int, borderRadius: Int) {
        var background = GradientDrawable()

        // The styled rectangle replaces the fresh drawable, with a border width of 2 passed along
        // with the two colors and the radius.
        background = background.getStyledRectangleDrawable(cardBGColor, cardBorderColor, 2, borderRadius)
        val cornerRadiusPx = UiUtils.dpToPixels(borderRadius).toFloat()
        // GradientDrawable.cornerRadii takes an x and a y radius for each of the four corners, so
        // eight equal values round every corner by the same amount.
        background.cornerRadii = floatArrayOf(
            cornerRadiusPx,
            cornerRadiusPx,
            cornerRadiusPx,
            cornerRadiusPx,
            cornerRadiusPx,
            cornerRadiusPx,
            cornerRadiusPx,
            cornerRadiusPx
        )

        // The same drawable instance is set on all three views, and the card view's radius is set
        // from the same dp value so its corners match.
        container?.background = background
        waiverContainer.background = background
        subAccountContainer.background = background
        cardView.radius = UiUtils.dpToPixels(borderRadius).toFloat()
    }
}
