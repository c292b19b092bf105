package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The team's headline game: its state, teams and scores, the time and the buttons under it.
 */
public class BoxScoreData {

    public enum BoxState { PREVIEW, CURRENT, FINAL }

    public BoxState box_state = BoxState.PREVIEW;
    public String sponsorImageUrl = "";
    public String sponsorLabel;
    public TeamScore homeTeam = new TeamScore();
    public TeamScore awayTeam = new TeamScore();
    public String dateTitle = "";
    public Date mGameDateTime;
    public String date_time_formatted_dow = "";
    public boolean showPregameCountdown;
    public String quarterShortHand = "";
    public String clock = "";
    public String down = "";
    public List<HeadlineButton> headlineButtons = new ArrayList<>();

    /** One team in the game. */
    public static class TeamScore {
        public String triCode = "";
        public String name = "";
        public String score = "";
        public boolean hasPossession;
        public int timeouts;
    }

    /** A button under the game: a title or an image, and the link it opens. */
    public static class HeadlineButton implements Serializable {

        public enum Type { TEXT, IMAGE }

        public Type type = Type.TEXT;
        public String ImageURL = "";
        public String title = "";
        public YCUrl ycUrl = new YCUrl("");

        public HeadlineButton() {
        }

        /** A feed's Button element: Type, Title, ImageURL and URL. */
        public HeadlineButton(Node node) {
            type = "IMAGE".equalsIgnoreCase(node.getTextForChild("Type")) ? Type.IMAGE : Type.TEXT;
            title = node.getTextForChild("Title");
            ImageURL = node.getTextForChild("ImageURL");
            ycUrl = new YCUrl(node.getTextForChild("URL"));
        }
    }
}
