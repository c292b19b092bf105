/*
 * A Gson model of an offer whose fields are read only through getters.
 */
package com.belravel.nba.mobile.promotions.model.promotion;

import com.belravel.nba.mobile.newloyalty.model.achievement.Button;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An offer (JSON): its codes, its buttons and whether it may be shared.
 */
public class Promotion implements Serializable {

    private String id;
    private String title;
    /**
     * Gson builds this class through its no-argument constructor. When the JSON leaves out codes,
     * buttons or social, these defaults stay, and the getters return empty lists and a
     * non-shareable Social.
     */
    private List<Code> codes = new ArrayList<>();
    private List<Button> buttons = new ArrayList<>();
    private Social social = new Social();

    public static class Social implements Serializable {
        @SerializedName("is_shareable")
        public boolean isShareable;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Code> getCodes() {
        return codes;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    public Social getSocial() {
        return social;
    }
}
