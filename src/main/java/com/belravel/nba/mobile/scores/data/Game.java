/*
 * Builds one scheduled game from an XML node: plain fields come straight from child text, while
 * the formatted date and time, the TBA label, the schedule header and two button lists are derived
 * in the constructor. The timestamp is parsed as ISO 8601; when that fails the formatted strings
 * are empty and date stays null. For TBA games the TBA text takes the place of the formatted time,
 * and a missing schedule header is built from the parsed date.
 */
package com.belravel.nba.mobile.scores.data;

import android.text.TextUtils;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nfl.bears.R;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class Game implements Serializable {

    /**
     * Kept fixed so that serialized games stay readable across builds with the same field layout.
     */
    private static final long serialVersionUID = -1645593220660644186L;


    private static final String ATTR_ID = "Id";
    private static final String NODE_AWAY = "AwayTeam";
    private static final String NODE_HOME = "HomeTeam";
    private static final String NODE_LINE1 = "Line1";
    private static final String NODE_LINE2 = "Line2";

    public GameState state;
    public enum GameState {
        PREVIEW, CURRENT, FINAL;

        /**
         * Matches the state code case-sensitively: "P" gives PREVIEW, "F" gives FINAL, and
         * anything else, such as "p" or an empty string, gives CURRENT.
         */
        public static GameState fromString(String str) {
            if (str.equals("P")) {
                return PREVIEW;
            } else if (str.equals("F")) {
                return FINAL;
            } else {
                return CURRENT;
            }
        }
    }

    public String game_id;

    public String line1;
    public String line2;

    public String network;

    public String timestamp;

    /**
     * Local time of the game, replaced by the TBA text for TBA games and empty when the timestamp
     * does not parse.
     */
    public String time_formatted;

    public String date_formatted;

    /**
     * The TBA text to be displayed.
     */
    public String tBAText = "";

    public Team home_team;
    public Team away_team;
    public String venue;

    public boolean isDefault;
    private boolean hasButtons;

    public boolean isTBA;
    public String dayHeading;
    public String scheduleHeader;
    public String quarterShortHand;
    /**
     * Parsed game start; null when the timestamp is not valid ISO 8601.
     */
    public Date date;

    public String gameState;

    /**
     * Buttons from the GameButtons node, keeping only those with a title or an image URL.
     */
    public ArrayList<BoxScoreData.HeadlineButton> gameButtons;
    /**
     * Buttons from the Buttons node, kept unfiltered; hasButtons is set only when this node has at
     * least one Button child.
     */
    public ArrayList<BoxScoreData.HeadlineButton> buttons;



    public Game(Node n_game) {

        game_id = n_game.getAttributeWithName(ATTR_ID);

        line1 = n_game.getTextForChild(NODE_LINE1);


        line2 = n_game.getTextForChild(NODE_LINE2);

        state = GameState.fromString(n_game.getTextForChild("State"));
        network = n_game.getTextForChild("Network");
        timestamp = n_game.getTextForChild("Timestamp");

        //Determine TBA.
        isTBA = n_game.getBooleanChildWithName("IsTBA");

        if(isTBA) {
            tBAText = n_game.getTextForChild("TBAText");

            if(tBAText.equalsIgnoreCase("")) {
                //No TBA text. Default to 'TBA'.
                tBAText = BaseApplication.getInstance().getResources().getString(R.string.tba);
            }
        }

        // The Timestamp is not guaranteed to be a parseable ISO8601 string
        Date gameDate;
        try {
            gameDate = DateFormatter.parseIso8601(timestamp);
            date = gameDate;

            time_formatted = DateFormatter.formatTime(gameDate, false);

            date_formatted = DateFormatter.formatNumericDate(gameDate);
        } catch (ParseException e) {
            time_formatted = "";
            date_formatted = "";
        }

        //If TBA, replace time_formatted with the TBA text.
        if(isTBA) {
            time_formatted = tBAText;
        }

        Node n_home = n_game.getChildWithName(NODE_HOME);
        home_team = new Team(n_home);

        Node n_away = n_game.getChildWithName(NODE_AWAY);
        away_team = new Team(n_away);


        scheduleHeader = n_game.getTextForChild("ScheduleHeader");

        //If the backend doesn't send through an explicit schedule header we'll generate one here.
        try {
            // Any exception from formatting is caught and leaves an empty header, so a bad or
            // missing date does not stop the rest of the game from loading.
            if(TextUtils.isEmpty(scheduleHeader)) {
                scheduleHeader = DateFormatter.formatDate(date, DateFormatter.DATE_FORMATTER_MONTH_SHORT_NO_YEAR);
            }
        } catch(Exception e) {
            scheduleHeader = "";
        }


        quarterShortHand = n_game.getTextForChild("QuarterShortHand");

        //Adding logic for GameButtons.
        gameButtons = new ArrayList<>();
        Node n_gameButtons = n_game.getChildWithName("GameButtons");

        // Both list fields are non-null after construction; they stay empty when their node or its
        // Button children are absent.
        if(n_gameButtons != null && n_gameButtons.hasChildWithName("Button")) {
            Collection<Node> n_buttons = n_gameButtons.getChildrenWithName("Button");

            //Skip buttons with neither a title nor an image.
            for(Node n_button : n_buttons) {
                BoxScoreData.HeadlineButton button = new BoxScoreData.HeadlineButton(n_button);

                if (!button.title.isEmpty() || !button.ImageURL.isEmpty()) {
                    gameButtons.add(button);
                }
            }

            DLog.v("Added " + gameButtons.size() + " game buttons");
        }

        //Adding logic for Buttons.
        buttons = new ArrayList<>();
        Node n_buttons = n_game.getChildWithName("Buttons");

        if(n_buttons != null && n_buttons.hasChildWithName("Button")) {
            Collection<Node> n_buttons_ = n_buttons.getChildrenWithName("Button");

            for(Node n_button : n_buttons_) {
                BoxScoreData.HeadlineButton button = new BoxScoreData.HeadlineButton(n_button);

                buttons.add(button);
            }

            DLog.v("Added " + buttons.size() + " buttons");

            hasButtons = true;
        }
    }

    /**
     * Reports whether the Buttons node had any Button children; gameButtons has no effect on it.
     */
    public boolean hasButtons() {
        return hasButtons;
    }
}
