/*
 * Holds one parsed XML element as a tree node. The parser creates it with its name, adds
 * attributes and child elements, and may deliver its text in several pieces, which are
 * concatenated. getValue tells an element without any text (null) apart from one with text.
 */
package de.elrovan.datenbank.importierer.xml.dtos;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ein eingelesenes XML-Element mit Attributen, Text und Unterelementen.
 */
public final class XmlElement {

    private final String name;
    /**
     * Insertion order is kept; adding an attribute name twice keeps the later value.
     */
    private final Map<String, String> attribute = new LinkedHashMap<>();
    private final List<XmlElement> children = new ArrayList<>();
    /** Bleibt null, solange kein Text angehaengt wurde. */
    private StringBuilder value;

    /**
     * @param name Elementname
     */
    public XmlElement(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addAttribute(final String attributName, final String attributWert) {
        attribute.put(attributName, attributWert);
    }

    /**
     * @param attributName Attributname
     * @return Wert oder null, wenn das Attribut fehlt
     */
    public String getAttributeValue(final String attributName) {
        return attribute.get(attributName);
    }

    public void addChild(final XmlElement child) {
        children.add(child);
    }

    public List<XmlElement> getChildren() {
        // Returns the internal list, so additions through it change this element.
        return children;
    }

    /**
     * Haengt Text an; der Parser liefert Text moeglicherweise in mehreren Stuecken.
     *
     * @param text Text
     */
    public void appendValue(final String text) {
        if (value == null) {
            value = new StringBuilder();
        }
        // Pieces are joined without separators, e.g. "Sir" then "ius" gives "Sirius".
        value.append(text);
    }

    /**
     * @return Text des Elements oder null, wenn keiner angehaengt wurde
     */
    public String getValue() {
        return value == null ? null : value.toString();
    }
}
