/*
 * Binds a countdown card showing the days, hours, minutes and seconds left until an ISO 8601 time
 * stored under "CountdownTime" in the card's extra data, with an optional sponsor logo or text
 * label. bind sets the sponsor image, fonts and unit names, cancels any timer from a previous
 * bind, parses the target and passes it to startCountdown, then settles the label against the
 * image and applies the style. startCountdown writes the first values at once and keeps them
 * current with a one-second CountDownTimer held in timer, the only state carried across binds. The
 * color overrides set the primary text color on the sponsor label, the secondary text color on the
 * unit names and the primary tint on the digits.
 */
package com.belravel.nba.mobile.home.recycler.countdownviewholders

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.common.android.util.FontService
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobileapp.R

import java.util.Calendar
import java.util.Date

class CardCountdownE23ViewHolder(itemView: View): BaseViewHolder(itemView) {

    private val cardCountdownContainer: ViewGroup = itemView.findViewById(R.id.card_countdown_container)

    private val countdownDayLabel: TextView = itemView.findViewById(R.id.card_countdown_day_label)
    val countdownDayValue: TextView = itemView.findViewById(R.id.card_countdown_day_value)
    private val countdownDayContainer: ViewGroup = itemView.findViewById(R.id.card_countdown_day_container)

    private val countdownHourLabel: TextView = itemView.findViewById(R.id.card_countdown_hour_label)
    val countdownHourValue: TextView = itemView.findViewById(R.id.card_countdown_hour_value)
    private val countdownHourContainer: ViewGroup = itemView.findViewById(R.id.card_countdown_hour_container)

    private val countdownMinuteLabel: TextView = itemView.findViewById(R.id.card_countdown_minute_label)
    val countdownMinuteValue: TextView = itemView.findViewById(R.id.card_countdown_minute_value)
    private val countdownMinuteContainer: ViewGroup = itemView.findViewById(R.id.card_countdown_minute_container)

    private val countdownSecondLabel: TextView = itemView.findViewById(R.id.card_countdown_second_label)
    val countdownSecondValue: TextView = itemView.findViewById(R.id.card_countdown_second_value)
    private val countdownSecondContainer: ViewGroup = itemView.findViewById(R.id.card_countdown_second_container)

    private val sponsorImage: ImageView = itemView.findViewById(R.id.card_countdown_sponsor_image)
    private val sponsorLabel: TextView = itemView.findViewById(R.id.card_countdown_sponsor_label)
    // The running countdown of the card bound last, cancelled when the holder is bound again.
    private var timer: CountDownTimer? = null

    override fun bind(card: ShadowCard) {

        // Set Sponsor image
        val imageUrl = card.style.sponsorLogoUrl
        // A null or blank URL hides the logo; otherwise the trimmed URL is loaded with Picasso.
        if (imageUrl.isNullOrBlank()) {
            sponsorImage.hide()
        } else {
            Picasso.get().load(imageUrl.trim()).into(sponsorImage)
            sponsorImage.show()
        }

        // With useCustomFont, all eight label and value views get the font named by
        // cards_e23_custom_font; without it they keep their current typeface, including one set on
        // an earlier bind.
        if (card.style.useCustomFont) {
            // Set typeface
            FontService.applyTypeface(context, context.getString(com.belravel.nfl.bears.R.string.cards_e23_custom_font), countdownDayLabel, 1)
            FontService.applyTypeface(context, context.getString(com.belravel.nfl.bears.R.string.cards_e23_custom_font), countdownDayValue, 1)
            FontService.applyTypeface(context, context.getString(com.belravel.nfl.bears.R.string.cards_e23_custom_font), countdownHourLabel, 1)
            FontService.applyTypeface(context, context.getString(com.belravel.nfl.bears.R.string.cards_e23_custom_font), countdownHourValue, 1)
            FontService.applyTypeface(context, context.getString(com.belravel.nfl.bears.R.string.cards_e23_custom_font), countdownMinuteLabel, 1)
            FontService.applyTypeface(context, context.getString(com.belravel.nfl.bears.R.string.cards_e23_custom_font), countdownMinuteValue, 1)
            FontService.applyTypeface(context, context.getString(com.belravel.nfl.bears.R.string.cards_e23_custom_font), countdownSecondLabel, 1)
            FontService.applyTypeface(context, context.getString(com.belravel.nfl.bears.R.string.cards_e23_custom_font), countdownSecondValue, 1)
        }

        // Unit labels
        countdownDayLabel.text =  context.resources.getString(com.belravel.nfl.bears.R.string.e23_day_label)
        countdownHourLabel.text =  context.resources.getString(com.belravel.nfl.bears.R.string.e23_hour_label)
        countdownMinuteLabel.text =  context.resources.getString(com.belravel.nfl.bears.R.string.e23_minute_label)
        countdownSecondLabel.text =  context.resources.getString(com.belravel.nfl.bears.R.string.e23_second_label)

        // Cancelling first stops a recycled holder from writing the previous card's remaining time
        // into these views.
        timer?.cancel()
        // Without the key, or when the cast or parse throws, no timer starts and the digit views
        // keep their previous text.
        if (card.additionalCardData.containsKey("CountdownTime")) {
            try {
                val date = DateFormatter.parseIso8601(card.additionalCardData["CountdownTime"] as String)
                startCountdown(date, card)
            } catch (e: java.lang.Exception) {
                DLog.e("Date parsing failed for CountDownClock card", e)
            }
        }

        // A non-empty Label hides the sponsor image even when a logo URL was loaded above; with no
        // label the image stays as set earlier.
        if (card.additionalCardData.containsKey("Label")
            && !TextUtils.isEmpty(card.additionalCardData["Label"])) {
            sponsorLabel.setText(card.additionalCardData.get("Label"))
            sponsorLabel.show()
            sponsorImage.hide()
        } else {
            sponsorLabel.hide()
        }

        updateStyling(card.style)
    }

    /**
     * Start Countdown based on Date
     * param : date
     */
    fun startCountdown(date: Date, card: ShadowCard) {
        val currentTime = Calendar.getInstance().timeInMillis
        // Remaining time in milliseconds; zero or less means the target has passed.
        val timeLeft = date.time - currentTime
        if (timeLeft > 0) {
            // Days are not taken modulo anything; for 90,061,000 ms left this gives 1 day, 25 % 24
            // = 1 hour, 1,501 % 60 = 1 minute and 90,061 % 60 = 1 second.
            var days = timeLeft / (60 * 60 * 24 * 1000)
            countdownDayValue.text = days.toString()

            var hours = timeLeft / (60 * 60 * 1000) % 24
            countdownHourValue.text = hours.toString()

            var minutes = timeLeft / (60 * 1000) % 60
            countdownMinuteValue.text = minutes.toString()

            var seconds = timeLeft / 1000 % 60
            countdownSecondValue.text = seconds.toString()

            //Start countdown
            timer = object : CountDownTimer(timeLeft, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    days = millisUntilFinished / (60 * 60 * 24 * 1000)
                    countdownDayValue.text = days.toString()
                    hours = millisUntilFinished / (60 * 60 * 1000) % 24
                    countdownHourValue.text = hours.toString()
                    minutes = millisUntilFinished / (60 * 1000) % 60
                    countdownMinuteValue.text = minutes.toString()
                    seconds = millisUntilFinished / 1000 % 60
                    countdownSecondValue.text = seconds.toString()
                }

                // At the end every unit reads "0", the same text shown when the target is already
                // past.
                override fun onFinish() {
                    countdownDayValue.text = "0"
                    countdownHourValue.text = "0"
                    countdownMinuteValue.text = "0"
                    countdownSecondValue.text = "0"
                }
            }
            timer?.start()
        } else {
            // A past target shows zeros and starts no timer, so timer still holds the cancelled
            // one from bind.
            countdownDayValue.text = "0"
            countdownHourValue.text = "0"
            countdownMinuteValue.text = "0"
            countdownSecondValue.text= "0"
        }
    }

    /**
     * The sponsor label is the only view given the primary text color.
     */
    override fun updateCardPrimaryTextColor(color: Int) {
        sponsorLabel.setTextColor(color)
    }

    /**
     * The unit names take the secondary text color, while the digits take the primary tint color
     * below.
     */
    override fun updateCardSecondaryTextColor(color: Int) {
        countdownDayLabel.setTextColor(color)
        countdownHourLabel.setTextColor(color)
        countdownMinuteLabel.setTextColor(color)
        countdownSecondLabel.setTextColor(color)
    }

    override fun updateCardPrimaryTintColor(color: Int) {
        countdownDayValue.setTextColor(color)
        countdownHourValue.setTextColor(color)
        countdownMinuteValue.setTextColor(color)
        countdownSecondValue.setTextColor(color)
    }
}
