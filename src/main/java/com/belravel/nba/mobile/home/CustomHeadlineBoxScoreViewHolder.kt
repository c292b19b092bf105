/*
 * Binds one BoxScoreData into a headline box score card whose child views are looked up once, when
 * the holder is built. bind fills the sponsor row and the team logos, then switches on the box
 * state. For a pre-game state it shows the pre-game container with the date and an optional
 * countdown. For live and final states it shows the shared score container, and for live games it
 * adds possession markers and timeout dots drawn by populateTimeouts. Last, it rebuilds up to two
 * headline buttons that open either an in-app link or a web page. Views are toggled, not
 * recreated, so anything a branch leaves untouched keeps its value from the previous bind.
 */
package com.belravel.nba.mobile.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.common.integration.util.URLResolver
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData
import com.belravel.nba.mobile.ui.BearsCustomCountdownClock
import com.belravel.nba.mobile.util.LogoFactory
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nba.mobile.web.WebActivity
import com.belravel.nba.mobileapp.R

import java.text.ParseException

/**
 * Holds direct references to the card's child views; bind can be called again on the same instance
 * to refresh them.
 */
class CustomHeadlineBoxScoreViewHolder(val itemView: View) {

    /**
     * Used to inflate button layouts, create timeout dots and start activities from button clicks.
     */
    private val context: Context = itemView.context
    private val sponsorTitle: TextView = itemView.findViewById(R.id.headline_box_score_redesign_sponsor_text)
    private val sponsorLogo: ImageView = itemView.findViewById(R.id.headline_box_score_redesign_sponsor_logo)
    private val awayTeamLogo: ImageView = itemView.findViewById(R.id.headline_box_score_redesign_away_team_logo)
    private val homeTeamLogo: ImageView = itemView.findViewById(R.id.headline_box_score_redesign_home_team_logo)
    private val preStateContainer: ViewGroup = itemView.findViewById<LinearLayout>(R.id.headline_box_score_redesign_pre_state_container)
    private val preStateNextGameText: TextView = itemView.findViewById(R.id.headline_box_score_redesign_pre_state_next_game_text)
    private val preStateNextGameDate: TextView = itemView.findViewById(R.id.headline_box_score_redesign_pre_state_next_game_date)
    private val liveFinalStateContainer: ViewGroup = itemView.findViewById<LinearLayout>(R.id.headline_box_score_redesign_live_final_state_container)
    private val liveFinalStateTeamNames: TextView = itemView.findViewById(R.id.headline_box_score_redesign_live_final_state_team_names)
    private val liveFinalStateAwayTeamScore: TextView = itemView.findViewById(R.id.headline_box_score_redesign_live_final_state_away_team_score)
    private val liveFinalStateHomeTeamScore: TextView = itemView.findViewById(R.id.headline_box_score_redesign_live_final_state_home_team_score)
    private val liveFinalStateQuarter: TextView = itemView.findViewById(R.id.headline_box_score_redesign_live_final_state_quarter)
    private val liveFinalStateClock: TextView = itemView.findViewById(R.id.headline_box_score_redesign_live_final_state_clock)
    private val liveFinalStateFinalIndicator: TextView = itemView.findViewById(R.id.headline_box_score_redesign_live_final_state_final_text)
    private val liveFinalStateDownInfo: TextView = itemView.findViewById(R.id.headline_box_score_redesign_live_final_state_down_info)
    private val preStateCountdownClock: BearsCustomCountdownClock = itemView.findViewById(R.id.headline_box_score_redesign_countdown_clock)
    private val buttonsContainer: ViewGroup = itemView.findViewById<LinearLayout>(R.id.headline_box_score_redesign_buttons_container)
    private val awayTeamPossesion: ImageView = itemView.findViewById(R.id.headline_box_score_redesign_away_team_possession)
    private val homeTeamPossesion: ImageView = itemView.findViewById(R.id.headline_box_score_redesign_home_team_possession)
    private val homeTeamTimeoutsContainer: ViewGroup = itemView.findViewById<LinearLayout>(R.id.headline_box_score_redesign_home_team_timeouts)
    private val awayTeamTimeoutsContainer: ViewGroup = itemView.findViewById<LinearLayout>(R.id.headline_box_score_redesign_away_team_timeouts)

    @SuppressLint("SetTextI18n")
    fun bind(boxScoreData: BoxScoreData) {
        val sponsorImage = boxScoreData.sponsorImageUrl

        // Without a sponsor image, the sponsor title and logo are hidden.
        if (sponsorImage.isBlank()) {
            sponsorTitle.visibility = View.GONE
            sponsorLogo.visibility = View.GONE
        }
        else {
            sponsorTitle.text = boxScoreData.sponsorLabel
            sponsorTitle.visibility = View.VISIBLE
            sponsorLogo.visibility = View.VISIBLE
            // The URL is trimmed before loading, while the blank check above already treats a
            // whitespace-only string as having no sponsor.
            Picasso.get()
                .load(sponsorImage.trim())
                .into(sponsorLogo)
        }

        val homeLogoUrl = LogoFactory.logoUrl(
            boxScoreData.homeTeam.triCode,
            LogoFactory.BackgroundType.LIGHT
        )
        val awayLogoUrl = LogoFactory.logoUrl(
            boxScoreData.awayTeam.triCode,
            LogoFactory.BackgroundType.LIGHT
        )

        // A blank logo URL skips the load, so the view keeps whatever image it showed before; the
        // same holds for the away logo below.
        if(homeLogoUrl.trim().isNotBlank()) {
            Picasso.get()
                .load(homeLogoUrl.trim())
                .noPlaceholder()
                .into(homeTeamLogo)
        }

        if(awayLogoUrl.trim().isNotBlank()) {
            Picasso.get()
                .load(awayLogoUrl.trim())
                .noPlaceholder()
                .into(awayTeamLogo)
        }

        // Both possession markers are hidden first, so only the CURRENT branch can show one.
        homeTeamPossesion.visibility = View.GONE
        awayTeamPossesion.visibility = View.GONE

        // Any state other than these three leaves the state-specific views as the previous bind
        // set them; only the sponsor, logos, possession markers and buttons are refreshed.
        when(boxScoreData.box_state) {
            BoxScoreData.BoxState.PREVIEW -> {
                // The final indicator and the live container are hidden, so only the pre-game
                // container shows.
                liveFinalStateFinalIndicator.visibility = View.GONE
                liveFinalStateContainer.visibility = View.GONE
                homeTeamTimeoutsContainer.visibility = View.GONE
                awayTeamTimeoutsContainer.visibility = View.GONE

                preStateNextGameText.text = boxScoreData.dateTitle

                try {
                    // On a ParseException the card falls back to the preformatted
                    // date_time_formatted_dow string instead of leaving the date empty.
                    preStateNextGameDate.text = DateFormatter.formatDate(boxScoreData.mGameDateTime, DateFormatter.DATE_FORMATTER_DOW_TIME_SHORT_NO_YEAR)
                } catch (pe: ParseException) {
                    DLog.e("Invalid date format in Schedule Card. Using default format", pe)
                    preStateNextGameDate.text = boxScoreData.date_time_formatted_dow
                }

                // The countdown needs both the flag and a game time; otherwise it is hidden.
                if (boxScoreData.showPregameCountdown && boxScoreData.mGameDateTime != null) {
                    preStateCountdownClock.startCountdown(boxScoreData.mGameDateTime)
                    preStateCountdownClock.visibility = View.VISIBLE
                } else {
                    preStateCountdownClock.visibility = View.GONE
                }

                preStateContainer.visibility = View.VISIBLE
            }

            BoxScoreData.BoxState.CURRENT -> {
                preStateContainer.visibility = View.GONE

                // The away team comes first in the label, matching the away-then-home order of the
                // score fields; this concatenation is what the SetTextI18n suppression covers.
                liveFinalStateTeamNames.text = boxScoreData.awayTeam.name + "  vs  " + boxScoreData.homeTeam.name
                liveFinalStateAwayTeamScore.text = boxScoreData.awayTeam.score
                liveFinalStateHomeTeamScore.text = boxScoreData.homeTeam.score

                liveFinalStateQuarter.text = boxScoreData.quarterShortHand
                // Visibility is set explicitly because a FINAL bind hides the quarter, clock and
                // down views.
                liveFinalStateQuarter.visibility = View.VISIBLE
                
                liveFinalStateClock.text = boxScoreData.clock
                liveFinalStateClock.visibility = View.VISIBLE

                liveFinalStateDownInfo.text = boxScoreData.down
                liveFinalStateDownInfo.visibility = View.VISIBLE

                liveFinalStateFinalIndicator.visibility = View.GONE

                liveFinalStateContainer.visibility = View.VISIBLE

                // If both teams report possession, the away check runs second and wins: home true
                // and away true ends with only the away marker visible.
                if (boxScoreData.homeTeam.hasPossession) {
                    homeTeamPossesion.visibility = View.VISIBLE
                    awayTeamPossesion.visibility = View.GONE
                }

                if (boxScoreData.awayTeam.hasPossession) {
                    awayTeamPossesion.visibility = View.VISIBLE
                    homeTeamPossesion.visibility = View.GONE
                }

                // Each team's dots are drawn from that team's own timeout count.
                populateTimeouts(homeTeamTimeoutsContainer, boxScoreData.homeTeam.timeouts)
                populateTimeouts(awayTeamTimeoutsContainer, boxScoreData.awayTeam.timeouts)

            }

            BoxScoreData.BoxState.FINAL -> {
                preStateContainer.visibility = View.GONE

                liveFinalStateTeamNames.text = boxScoreData.awayTeam.name + "  vs  " + boxScoreData.homeTeam.name
                liveFinalStateAwayTeamScore.text = boxScoreData.awayTeam.score
                liveFinalStateHomeTeamScore.text = boxScoreData.homeTeam.score

                // The quarter, clock and down info are hidden for a final score, while the names
                // and scores reuse the live layout.
                liveFinalStateQuarter.visibility = View.GONE
                
                liveFinalStateClock.visibility = View.GONE

                liveFinalStateDownInfo.visibility = View.GONE

                liveFinalStateFinalIndicator.visibility = View.VISIBLE

                liveFinalStateContainer.visibility = View.VISIBLE

                homeTeamTimeoutsContainer.visibility = View.GONE
                awayTeamTimeoutsContainer.visibility = View.GONE
            }

            else -> {
            }
        }

        // With no buttons the container is neither cleared nor hidden, so it keeps the buttons
        // from the previous bind.
        if(boxScoreData.headlineButtons.size > 0) {
            buttonsContainer.removeAllViews()
            buttonsContainer.visibility = View.VISIBLE
            var i = 0

            //build buttons
            for(headlineButton in boxScoreData.headlineButtons) {
                // i is counted before the check, so only the first two buttons (i = 1 and 2) are
                // built; with four buttons, the third and fourth are skipped.
                i++
                if(i < 3) {
                    // Inflated with attachToRoot false and added to the container explicitly at
                    // the end, after its click handler is set.
                    val buttonLayout = LayoutInflater.from(context).inflate(com.belravel.nfl.bears.R.layout.headline_box_score_redesign_button, buttonsContainer, false) as RelativeLayout
                    val buttonText = buttonLayout.findViewById<TextView>(R.id.headline_box_score_redesign_button_text)
                    val buttonImage = buttonLayout.findViewById<ImageView>(R.id.headline_box_score_redesign_button_image)

                    // Only IMAGE buttons try to show an image; every other type shows the title
                    // text.
                    if(headlineButton.type == BoxScoreData.HeadlineButton.Type.IMAGE) {
                        val imgUrl = headlineButton.ImageURL

                        // Avoid loading an empty url; without an image url the button shows its title text instead.
                        if (imgUrl.trim().isNotBlank()) {
                            Picasso.get()
                                .load(headlineButton.ImageURL)
                                .into(buttonImage)

                            buttonText.visibility = View.GONE
                            buttonImage.visibility = View.VISIBLE
                        }
                        else {
                            buttonText.text = headlineButton.title
                            buttonText.visibility = View.VISIBLE
                            buttonImage.visibility = View.GONE
                        }

                    }
                    else {
                        buttonText.text = headlineButton.title
                        buttonText.visibility = View.VISIBLE
                        buttonImage.visibility = View.GONE
                    }

                    buttonLayout.setOnClickListener {
                        // YC links go through YCUrlResolver with PUSH_TOP, and the ?. call skips
                        // resolution when get() returns null; any other URL is passed to
                        // WebActivity as a string.
                        if(headlineButton.ycUrl.isYCLink) {
                            YCUrlResolver.get()?.resolveUrl(headlineButton.ycUrl, context, URLResolver.LaunchType.PUSH_TOP)
                        }
                        else {
                            val webIntent = Intent(context, WebActivity::class.java)
                            webIntent.putExtra(WebActivity.EXTRA_URL, headlineButton.ycUrl.toStringUrl())
                            context.startActivity(webIntent)
                        }
                    }

                    buttonsContainer.addView(buttonLayout)
                }
            }
        }
    }

    /**
     * Lays out the dots for one team: first 3 - remainingTimeouts used dots, then
     * remainingTimeouts left dots, so 1 remaining gives two used dots followed by one left dot.
     * With more than three remaining, the first range is empty and only left dots are drawn, so 5
     * gives five left dots.
     */
    fun populateTimeouts(container : ViewGroup, remainingTimeouts : Int) {
        // Clearing first stops repeated binds from stacking dots.
        container.removeAllViews()

        for (i in 0 until 3 - remainingTimeouts) {
            val view = View(context)
            // Each dot is a 7dp square with a 7dp start margin, converted to pixels by
            // UiUtils.dpToPixels.
            val params = LinearLayout.LayoutParams(UiUtils.dpToPixels(7), UiUtils.dpToPixels(7))
            params.setMarginStart(UiUtils.dpToPixels(7))
            view.layoutParams = params
            view.setBackgroundResource(com.belravel.nfl.bears.R.drawable.timeout_used)
            container.addView(view)
        }

        for (i in 0 until remainingTimeouts) {
            val view = View(context)
            val params = LinearLayout.LayoutParams(UiUtils.dpToPixels(7), UiUtils.dpToPixels(7))
            params.setMarginStart(UiUtils.dpToPixels(7))
            view.layoutParams = params
            view.setBackgroundResource(com.belravel.nfl.bears.R.drawable.timeout_left)
            container.addView(view)
        }

        // Shown last because PREVIEW and FINAL binds set both timeout containers to GONE.
        container.visibility = View.VISIBLE
    }
}
