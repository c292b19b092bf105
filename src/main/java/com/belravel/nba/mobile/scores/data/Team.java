package com.belravel.nba.mobile.scores.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * A team in a schedule game, from its HomeTeam or AwayTeam element (TriCode, Name, Score).
 */
public class Team implements Serializable {

    public String triCode = "";
    public String name = "";
    public String score = "";

    public Team(Node node) {
        if (node != null) {
            triCode = node.getTextForChild("TriCode");
            name = node.getTextForChild("Name");
            score = node.getTextForChild("Score");
        }
    }
}
