/*
 * Streams an XML file with StAX and builds a tree of XmlElement nodes, returning the completed
 * top-level "objekt" elements in document order. A stack holds the open elements. Each start tag
 * creates a node with its attributes, attaches it as a child of the node on top, and pushes it,
 * while each end tag pops. Text goes to the node on top. The "objektliste" wrapper is skipped at
 * start and end, so objects directly inside it become roots.
 */
package de.elrovan.datenbank.importierer.xml;

import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Liest alle "objekt"-Elemente unterhalb von "objektliste" samt ihrer Unterelemente ein.
 */
public final class SaxHelfer {

  public List<XmlElement> getAllElementsFromXmlFile(File xmlDatei) throws XMLStreamException, IOException {
    // This is only the starting capacity, and the list grows past 10000 objects as needed.
    List<XmlElement> objekte = new ArrayList<>(10000);

    XMLInputFactory factory = XMLInputFactory.newInstance();
    factory.setProperty("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
    factory.setProperty("http://javax.xml.XMLConstants/property/accessExternalSchema", "");
    try(InputStream in = Files.newInputStream(xmlDatei.toPath())) {
      XMLStreamReader reader = factory.createXMLStreamReader(in);
      Deque<XmlElement> elementStack = new ArrayDeque<>();

      while (reader.hasNext()) {
        int eventType = reader.next();
        switch (eventType) {
          case XMLStreamReader.START_ELEMENT:
            String localName = reader.getLocalName();
            if ("objektliste".equals(localName)) {
              // ignorieren
              continue;
            }
            XmlElement element = new XmlElement(localName);
            for (int i = 0; i < reader.getAttributeCount(); i++) {
              element.addAttribute(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
            }
            if (!elementStack.isEmpty()) {
              elementStack.peek().addChild(element);
            }
            // Every element except objektliste is pushed, so the stack holds exactly the open
            // elements below the wrapper.
            elementStack.push(element);
            break;
          case XMLStreamReader.END_ELEMENT:
            if ("objektliste".equals(reader.getLocalName()) || elementStack.isEmpty()) {
              // ignorieren
              continue;
            }
            element = elementStack.pop();
            // Only an objekt closing with nothing left open is collected. An objekt nested deeper
            // stays a child, and other top-level elements are dropped.
            if ("objekt".equals(element.getName()) && elementStack.isEmpty()) {
              objekte.add(element);
            }
            break;
          case XMLStreamReader.CHARACTERS:
            // Text can arrive in several events, so the pieces are appended. Events that are only
            // whitespace, such as indentation, are skipped.
            if (!elementStack.isEmpty() && !reader.isWhiteSpace()) {
              elementStack.peek().appendValue(reader.getText());
            }
            break;
          default:
            break;
        }
      }
    }
    return objekte;
  }
}
