package com.belravel.nba.mobile.newloyalty.model.achievement;

import java.io.Serializable;

/**
 * A button of an offer: its label, whether it is filled or outlined, and the link it opens.
 */
public class Button implements Serializable {

    private String label;
    private boolean filled;
    private String link;

    public String getLabel() {
        return label;
    }

    public boolean getFilled() {
        return filled;
    }

    public String getLink() {
        return link;
    }
}
