package com.belravel.common.android.xml;

import com.belravel.common.android.util.DLog;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses an XML feed into its root Node.
 */
public class NodeFactory {

    /** The document's root element, or null when the bytes are not XML. */
    public static Node nodeFromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return new Node(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(bytes)).getDocumentElement());
        } catch (Exception e) {
            DLog.e("Not an XML document", e);
            return null;
        }
    }
}
