/*
 * Serializable model of one overlay parsed from an XML node: its Id attribute and its OverlayItem
 * children, each holding Item children with a Url child text and a FormFactors attribute. All
 * parsing happens top-down in the constructors, after which the lists are only read. Item and
 * OverlayItem are inner classes, so each one holds and serializes a reference to its enclosing
 * Overlay.
 */
package com.belravel.common.android.onboarding.intructionaloverlay.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Overlay implements Serializable {
    public class Item implements Serializable {
        private String url;
        private String formfactor;

        public Item(Node node) {
            this.url = node.getTextForChild("Url");
            this.formfactor = node.getAttributeWithName("FormFactors");
        }

        public String getUrl() {
            return url;
        }

        public String getFormfactor() {
            return formfactor;
        }
    }

    public class OverlayItem implements Serializable {
        private List<Item> items = new ArrayList<>();

        public OverlayItem(Node node) {
            // Takes only children named "Item", in document order, and an OverlayItem with none
            // ends up with an empty list.
            for (Node n : node.getChildrenWithName("Item")) {
                items.add(new Item(n));
            }
        }

        public List<Item> getItems() {
            return items;
        }
    }

    private String id;
    private List<OverlayItem> overlayItems = new ArrayList<>();

    public Overlay(Node node) {
        for (Node n : node.getChildrenWithName("OverlayItem")) {
            overlayItems.add(new OverlayItem(n));
        }

        // The Id is read after the items, and the manager compares it exactly against the
        // requested key.
        this.id = node.getAttributeWithName("Id");
    }

    public String getId() {
        return this.id;
    }

    public List<OverlayItem> getOverlayItems(){
        return overlayItems;
    }
}
