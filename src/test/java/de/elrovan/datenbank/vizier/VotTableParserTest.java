/*
 * Feeds VotTableParser a VOTable answer as a list of lines and checks that it maps each FIELD name
 * to its cell in the first TR only. An empty cell becomes an empty string, and a table without
 * rows gives an empty map rather than names without values.
 */
package de.elrovan.datenbank.vizier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Eine TAP-VizieR-Antwort (VOTable, TABLEDATA) wird zu Spaltenname und Wert der ersten Zeile.
 */
class VotTableParserTest {

	@Test
	void ersteZeileEinerKatalogantwort() {
		final List<String> antwort = List.of(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
				"<VOTABLE version=\"1.4\" xmlns=\"http://www.ivoa.net/xml/VOTable/v1.3\">",
				"<RESOURCE type=\"results\"><INFO name=\"QUERY_STATUS\" value=\"OK\"/>",
				"<TABLE name=\"J/MNRAS/488/4905/table2\">",
				"<FIELD name=\"SWASP\" datatype=\"char\" arraysize=\"*\"/><FIELD name=\"Flag\" datatype=\"char\" arraysize=\"*\"/>",
				"<FIELD name=\"Ffollowup\" datatype=\"char\" arraysize=\"*\"/>",
				"<DATA><TABLEDATA>",
				"<TR><TD>1SWASPJ180000.00-330000.0</TD><TD>EB</TD><TD></TD></TR>",
				"<TR><TD>1SWASPJ000000.00+000000.0</TD><TD>X</TD><TD>SB1</TD></TR>",
				"</TABLEDATA></DATA></TABLE></RESOURCE></VOTABLE>");

		// The second row holds X and SB1, which must not appear, so only the first TR counts.
		final Map<String, String> werte = new VotTableParser().parseKeysAndValues(antwort);

		assertEquals(Map.of("SWASP", "1SWASPJ180000.00-330000.0", "Flag", "EB", "Ffollowup", ""), werte);
	}

	@Test
	void antwortOhneZeileIstLeer() {
		// A field is declared but no TR follows, so not even its name may appear as a key.
		final List<String> antwort = List.of("<VOTABLE><RESOURCE><TABLE><FIELD name=\"TIC\"/><DATA><TABLEDATA>",
				"</TABLEDATA></DATA></TABLE></RESOURCE></VOTABLE>");

		assertTrue(new VotTableParser().parseKeysAndValues(antwort).isEmpty());
	}
}
