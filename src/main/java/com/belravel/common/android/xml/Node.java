package com.belravel.common.android.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of an XML feed: its attributes, its child elements in document order and its own
 * text. Missing text and attributes read as "", a missing child as null.
 */
public class Node {

    private final String name;
    private final String text;
    private final Map<String, String> attributes = new HashMap<>();
    private final List<Node> children = new ArrayList<>();

    Node(Element element) {
        name = element.getTagName();
        NamedNodeMap attributeNodes = element.getAttributes();
        for (int i = 0; i < attributeNodes.getLength(); i++) {
            attributes.put(attributeNodes.item(i).getNodeName(), attributeNodes.item(i).getNodeValue());
        }
        StringBuilder ownText = new StringBuilder();
        NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            org.w3c.dom.Node child = childNodes.item(i);
            if (child instanceof Element) {
                children.add(new Node((Element) child));
            } else if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE
                    || child.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE) {
                ownText.append(child.getNodeValue());
            }
        }
        text = ownText.toString().trim();
    }

    /** The text of the first child element with this name. */
    public String getTextForChild(String childName) {
        Node child = getChildWithName(childName);
        return child == null ? "" : child.text;
    }

    public String getAttributeWithName(String attributeName) {
        String value = attributes.get(attributeName);
        return value == null ? "" : value;
    }

    /** The first child element with this name. */
    public Node getChildWithName(String childName) {
        for (Node child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    public Collection<Node> getChildrenWithName(String childName) {
        List<Node> found = new ArrayList<>();
        for (Node child : children) {
            if (child.name.equals(childName)) {
                found.add(child);
            }
        }
        return found;
    }

    public boolean hasChildWithName(String childName) {
        return getChildWithName(childName) != null;
    }

    /** Whether the child's text is "true" (any case). */
    public boolean getBooleanChildWithName(String childName) {
        return Boolean.parseBoolean(getTextForChild(childName));
    }
}
