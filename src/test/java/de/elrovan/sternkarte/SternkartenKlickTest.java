/*
 * Checks that a mouse press on the star map asks the repository about an object only when the
 * press lands near that object. One star gets its pixels for a 240 x 180 area. Then one press far
 * from it and one press 3 pixels beside it are sent.
 */
package de.elrovan.sternkarte;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.elrovan.datamodel.api.KoordinatenFormat;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sternkarte.dao.spi.ISternkartenRepository;
import de.elrovan.sternkarte.impl.Konfiguration;
import de.elrovan.sternkarte.impl.Sternkartenobjekt;
import de.elrovan.sternkarte.impl.gui.info.ClickOnObjectMouseListener;

import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class SternkartenKlickTest {

	@Test
	void klickNebenGezeichnetemObjektFindetEs() {
		List<String> nachgefragt = new ArrayList<>();
		// Das Repository merkt sich, zu welchem Objekt die Daten erfragt werden, und bricht dann
		// mit SQLException ab, damit kein Meldungsfenster erscheint.
		ISternkartenRepository repository = (ISternkartenRepository) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ISternkartenRepository.class }, (proxy, methode, args) -> {
					// Whichever repository method is called, its first argument is recorded as the
					// requested name, and the SQLException ends the lookup.
					nachgefragt.add((String) args[0]);
					throw new SQLException("Test");
				});
		// Every translated text is the empty string.
		ISprachcontainer i18n = (ISprachcontainer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ISprachcontainer.class }, (proxy, methode, args) -> "");

		Konfiguration konfiguration = new Konfiguration();
		Sternkartenobjekt objekte = new Sternkartenobjekt();
		objekte.add(1, "Sterne", 6.0, 45.0, 1.0, "G2", null, "Testa", "Ori");
		// With the default configuration the star at 6h, 45° lands at pixel (180|45), as
		// SternkartenProjektionTest asserts.
		objekte.berechnePixel(konfiguration, 240, 180);
		ClickOnObjectMouseListener listener = new ClickOnObjectMouseListener(objekte, konfiguration, i18n, repository,
				KoordinatenFormat.STUNDEN_DEZIMAL);
		JPanel flaeche = new JPanel();

		// (100|100) is far from (180|45), so nothing may be requested.
		listener.mousePressed(new MouseEvent(flaeche, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false));
		assertEquals(List.of(), nachgefragt);

		// Stern bei (180|45), Klick 3 Pixel daneben
		listener.mousePressed(new MouseEvent(flaeche, MouseEvent.MOUSE_PRESSED, 0, 0, 183, 43, 1, false));
		// (183|43) is 3 pixels right of and 2 above the star, close enough to hit it.
		assertEquals(List.of("Testa"), nachgefragt);
	}
}
