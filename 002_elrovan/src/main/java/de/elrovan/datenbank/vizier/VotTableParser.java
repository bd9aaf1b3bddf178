/*
 * Turns a VOTable answer, given as text lines, into a map from column names to the values of the
 * first data row. It joins the lines, builds a namespace-aware DOM with secure processing, and
 * finds the first TABLE depth-first by local name. It then pairs the TABLE's direct FIELD
 * children, in order, with the TD cells of the first TR, position by position. Rows after the
 * first are never read.
 */
package de.elrovan.datenbank.vizier;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Liest eine VOTable-Antwort (TAP-VizieR, AAVSO VSX query.votable) im Format TABLEDATA.
 */
public class VotTableParser {

	/**
	 * Ordnet jedem FIELD der ersten Tabelle (Attribut name, sonst ID) den Wert der ersten
	 * Datenzeile zu. Leere Zellen ergeben einen leeren Text.
	 *
	 * @param lines die Zeilen der Antwort
	 * @return Spaltenname auf Wert der ersten Zeile, leer, wenn die Antwort keine Zeile enthält
	 */
	public Map<String, String> parseKeysAndValues(final List<String> lines) {
		// A LinkedHashMap keeps the FIELD order. If two fields share a name, the later value
		// overwrites the earlier one but keeps the earlier position.
		final Map<String, String> result = new LinkedHashMap<>();
		if (lines == null || lines.isEmpty()) {
			return result;
		}
		// An unparsable answer throws IllegalArgumentException from parse. A document without a
		// TABLE returns an empty map.
		final Element table = findFirst(parse(String.join("\n", lines)).getDocumentElement(), "TABLE");
		if (table == null) {
			return result;
		}
		final List<String> fieldNames = new ArrayList<>();
		// Only direct FIELD children of TABLE count. FIELDs nested deeper, for example in a GROUP,
		// are skipped. A FIELD with neither name nor ID gives the key "".
		for (final Element field : children(table, "FIELD")) {
			final String name = field.getAttribute("name");
			fieldNames.add(name.isEmpty() ? field.getAttribute("ID") : name);
		}
		// The search covers the whole TABLE subtree, so a TR inside DATA/TABLEDATA is found.
		final Element firstRow = findFirst(table, "TR");
		if (firstRow == null) {
			return result;
		}
		final List<Element> cells = children(firstRow, "TD");
		// Missing cells become "", and extra cells are dropped. Fields ra and dec with a single
		// cell "10.5" give ra="10.5" and dec="".
		for (int i = 0; i < fieldNames.size(); i++) {
			result.put(fieldNames.get(i), i < cells.size() ? cells.get(i).getTextContent().trim() : "");
		}
		return result;
	}

	private Document parse(final String xml) {
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			final DocumentBuilder builder = factory.newDocumentBuilder();
			// strip removes leading whitespace, which the parser would reject in front of an XML
			// declaration.
			return builder.parse(new InputSource(new StringReader(xml.strip())));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new IllegalArgumentException("no readable VOTable: " + e.getMessage(), e);
		}
	}

	private static String localName(final Node node) {
		// getLocalName is null for nodes created without namespace support, so the qualified node
		// name is used instead.
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}

	/**
	 * Erstes Element mit dem Namen in Dokumentreihenfolge, Namensraum egal.
	 */
	private static Element findFirst(final Element start, final String name) {
		// The start element itself is checked first, then its children in document order.
		if (name.equals(localName(start))) {
			return start;
		}
		final NodeList nodes = start.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element element) {
				final Element found = findFirst(element, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike findFirst, this looks only one level down.
	 */
	private static List<Element> children(final Element parent, final String name) {
		final List<Element> result = new ArrayList<>();
		final NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element element && name.equals(localName(element))) {
				result.add(element);
			}
		}
		return result;
	}
}
