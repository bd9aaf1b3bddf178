/*
 * Passes extractVariableTypeFromXml a search answer with two entries at nearly the same position:
 * one named ASASSN with type ROT, exactly at the given position, and one carrying the Gaia DR3 id
 * passed in, with type EA. The expected ECLIPSING_BINARY shows the entry matching the Gaia id wins
 * over the closer one.
 */
package de.elrovan.datenbank.vsx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.elrovan.datamodel.api.StarObjectType;

import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * Antwort der VSX-Kegelsuche (XML) über JAXB in die DTOs und den Sternobjekttyp.
 */
class AavsoDatabaseApiClientTest {

	@Test
	void eintragDerGaiaQuelleGewinnt() {
		final String antwort = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VSXObjects>\n"
				+ "<VSXObject><Name>ASASSN-V J180000.00-330000.0</Name><AUID>000-BQX-123</AUID><RA2000>270.0</RA2000>"
				+ "<Declination2000>-33.0</Declination2000><VariabilityType>ROT</VariabilityType></VSXObject>\n"
				+ "<VSXObject><Name>Gaia DR3 4041233216513012345</Name><RA2000>270.0001</RA2000>"
				+ "<Declination2000>-33.0</Declination2000><VariabilityType>EA</VariabilityType></VSXObject>\n</VSXObjects>\n";

		final Optional<StarObjectType> typ = new AavsoDatabaseApiClient().extractVariableTypeFromXml(antwort, 257231240L,
				4041233216513012345L, 270.0, -33.0);

		assertEquals(Optional.of(StarObjectType.ECLIPSING_BINARY), typ);
	}
}
