package com.belravel.nba.mobile.keepsake;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * One keepsake template of the feed:
 * {@code <Keepsake Id=".." Type="WARP|OVERLAY"><Thumb>..</Thumb><Preview>..</Preview>
 * <Social Text=".." Twitter=".." Url=".."/></Keepsake>}.
 */
public class Keepsake implements Serializable {

    public enum Type {
        /** The template is drawn over the photo on the device. */
        OVERLAY,
        /** The server composes the photo with the template. */
        WARP
    }

    public static class Social implements Serializable {
        public String text;
        public String twitter;
        public String url;
    }

    public String id;
    public Type type;
    public String thumb_url;
    /** The template image itself. */
    public String preview_url;
    public Social social = new Social();

    public Keepsake(Node node) {
        id = node.getAttributeWithName("Id");
        type = Type.valueOf(node.getAttributeWithName("Type"));
        thumb_url = node.getTextForChild("Thumb");
        preview_url = node.getTextForChild("Preview");
        Node socialNode = node.getChildWithName("Social");
        social.text = socialNode == null ? "" : socialNode.getAttributeWithName("Text");
        social.twitter = socialNode == null ? "" : socialNode.getAttributeWithName("Twitter");
        social.url = socialNode == null ? "" : socialNode.getAttributeWithName("Url");
    }
}
