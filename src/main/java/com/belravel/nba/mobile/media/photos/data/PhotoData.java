package com.belravel.nba.mobile.media.photos.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A gallery feed: its Title and Description, and its photos in order.
 */
public class PhotoData extends ArrayList<Photo> {

    public String title;
    public String description;

    public PhotoData(Node node) {
        title = node.getTextForChild("Title");
        description = node.getTextForChild("Description");
        for (Node photo : node.getChildrenWithName("Photo")) {
            add(new Photo(photo));
        }
    }
}
