/*
 * Parses the keepsake feed node once, in the constructor, into its texts and two lists kept in
 * document order. Each Button child becomes one WebLinkButton, and each Keepsake child becomes one
 * Keepsake.
 */
package com.belravel.nba.mobile.keepsake;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The keepsake feed: {@code <Keepsakes>} with Title, Description, ShareLabel, link buttons
 * {@code <Button Label=".." Url=".."/>} and the Keepsake templates.
 */
public class KeepsakeData implements Serializable {

    public static class WebLinkButton implements Serializable {
        public YCUrl ycUrl;
        public String label;
    }

    public String title;
    public String description;
    public String share_label;
    public ArrayList<WebLinkButton> buttons = new ArrayList<>();
    public ArrayList<Keepsake> keepsakes = new ArrayList<>();

    public KeepsakeData(Node node) {
        title = node.getTextForChild("Title");
        description = node.getTextForChild("Description");
        share_label = node.getTextForChild("ShareLabel");
        for (Node buttonNode : node.getChildrenWithName("Button")) {
            WebLinkButton button = new WebLinkButton();
            button.label = buttonNode.getAttributeWithName("Label");
            // The Url attribute is wrapped as a YCUrl, the form YCUrlResolver takes for routing a
            // link.
            button.ycUrl = new YCUrl(buttonNode.getAttributeWithName("Url"));
            buttons.add(button);
        }
        // Keepsake reads its Type with Type.valueOf, so a template whose Type is not exactly
        // OVERLAY or WARP throws here, and the whole feed fails to build.
        for (Node keepsakeNode : node.getChildrenWithName("Keepsake")) {
            keepsakes.add(new Keepsake(keepsakeNode));
        }
    }
}
