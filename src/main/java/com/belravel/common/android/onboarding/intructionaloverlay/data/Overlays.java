/*
 * Root of the overlay config: turns each "Overlay" child of the given node into an Overlay,
 * keeping document order, and exposes that list for the manager to search by Id.
 */
package com.belravel.common.android.onboarding.intructionaloverlay.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Overlays implements Serializable {
    private List<Overlay> overlays = new ArrayList<>();

    public Overlays(Node node) {
        for (Node n : node.getChildrenWithName("Overlay")) {
            overlays.add(new Overlay(n));
        }
    }

    public List<Overlay> getOverlayList() {
        return overlays;
    }
}
