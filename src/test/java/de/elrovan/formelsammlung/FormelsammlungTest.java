/*
 * Tests the formula collection through Kategoriezuweiser, which hands out a factory per category
 * index (0 to 5 are used). Each factory builds a formula from a key and eight values, and berechne
 * returns the result as text. One test drives the Formelsammlung window: it picks a formula, types
 * values and clicks the calculate button, while klicke records and closes any message dialog the
 * click opens. The other tests check the constants table, known results, rejected keys and values,
 * formulas without a result, and which input fields GUIBuilder shows for a formula.
 */
package de.elrovan.formelsammlung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static de.elrovan.simulationen.SimulationenTest.alle;

import de.elrovan.formelsammlung.berechnungen.api.IFabrik;
import de.elrovan.formelsammlung.controls.GUIBuilder;
import de.elrovan.formelsammlung.controls.GUIBuilderParameter;
import de.elrovan.formelsammlung.gui.Formelsammlung;
import de.elrovan.formelsammlung.gui.KonstantenGUI;
import de.elrovan.formelsammlung.impl.Kategoriezuweiser;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;
import de.elrovan.sprachcontainer.test.SprachcontainerMock;

import java.awt.Window;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Die Rechenmaschine der Formelsammlung: sechs Kategorien, ihre Fabriken und Formeln; das Fenster
 * öffnet sich (Xvfb).
 */
class FormelsammlungTest {

	/**
	 * One assigner per test instance serves as the source of factories and formula lists
	 * throughout.
	 */
	private final Kategoriezuweiser zuweiser = new Kategoriezuweiser();

	/**
	 * Only the first two values are used and the other six are zero; the result text is parsed
	 * with the default locale's NumberFormat into a double.
	 */
	private double rechne(final int kategorie, final String key, final double w1, final double w2) throws ParseException {
		final String ergebnis = zuweiser.getFabrikFuerKategorie(kategorie).getFormelFuerEnum(key, w1, w2, 0, 0, 0, 0, 0, 0)
				.berechne(false);
		return NumberFormat.getInstance().parse(ergebnis).doubleValue();
	}

	@Test
	void fensterRechnetUndMeldetEinFalschesFeldEinmal() throws Exception {
		final Formelsammlung fenster = new Formelsammlung(false, zuweiser);
		// The window is shown on the event thread, and all later changes to its fields go through
		// invokeAndWait as well.
		SwingUtilities.invokeAndWait(fenster::showDialog);
		// Reihenfolge im Fenster: wert1 bis wert4, ergebnis, wert5 bis wert8; Formel vor Kategorie
		final List<JTextField> felder = alle(fenster.getContentPane(), JTextField.class);
		final List<JComboBox> auswahl = alle(fenster.getContentPane(), JComboBox.class);
		final ISprachcontainer i18n = SprachcontainerFabrik.getSprachcontainer();
		final JButton berechnen = alle(fenster.getContentPane(), JButton.class).stream()
				.filter(k -> i18n.getString("fs_gui6").equals(k.getText())).findFirst().orElseThrow();
		SwingUtilities.invokeAndWait(() -> {
			// The category is chosen first, so that index 0 of the other box refers to the formula
			// list of category 1, where fs_mech_kepler is looked up.
			auswahl.get(1).setSelectedIndex(1);
			auswahl.get(0).setSelectedIndex(zuweiser.getFormelnFuerKategorie(1).indexOf("fs_mech_kepler"));
			// 2922 days are 8 years of 365.25 days, and the second value is one solar mass.
			felder.get(0).setText("2922");
			felder.get(1).setText("1");
		});
		try {
			// 8 Jahre um eine Sonnenmasse: a = 4 AE
			assertTrue(klicke(berechnen).isEmpty());
			assertEquals("4", felder.get(4).getText());

			// "2a" is not a number, so the click must give exactly one message naming the second
			// parameter and leave the result field empty.
			SwingUtilities.invokeAndWait(() -> felder.get(1).setText("2a"));
			final List<String> meldungen = klicke(berechnen);
			assertEquals(1, meldungen.size());
			assertTrue(meldungen.getFirst().contains(i18n.getString("fs_mech_kepler_p2")));
			assertEquals("", felder.get(4).getText());
		} finally {
			SwingUtilities.invokeAndWait(fenster::dispose);
		}
	}

	/**
	 * Klickt den Knopf und schließt jede Meldung, bis der Klick abgearbeitet ist.
	 *
	 * @return die Texte der Meldungen
	 */
	private static List<String> klicke(final JButton knopf) throws Exception {
		// fertig is set on the event thread and polled from the test thread, hence the
		// AtomicBoolean; meldungen is written only on the event thread and is read after the loop
		// ends.
		final AtomicBoolean fertig = new AtomicBoolean();
		final List<String> meldungen = new ArrayList<>();
		// doClick runs on the event thread, where a modal message stays open until disposed, so it
		// is queued rather than awaited here.
		SwingUtilities.invokeLater(() -> {
			knopf.doClick();
			fertig.set(true);
		});
		while (!fertig.get()) {
			Thread.sleep(50);
			// While a modal dialog is open, this polling task still runs on the event thread, so
			// it can close the dialog and let doClick return.
			SwingUtilities.invokeAndWait(() -> {
				for (final Window w : Window.getWindows()) {
					// A message dialog is recognised by a JOptionPane as the first component of
					// its content pane; its text is recorded before the dialog is disposed.
					if (w instanceof JDialog d && d.isShowing() && d.getContentPane().getComponents()[0] instanceof JOptionPane o) {
						meldungen.add(String.valueOf(o.getMessage()));
						d.dispose();
					}
				}
			});
		}
		return meldungen;
	}

	@Test
	void konstantenZeigenJedenNamenEinmal() throws Exception {
		final ISprachcontainer i18n = SprachcontainerFabrik.getSprachcontainer();
		final KonstantenGUI konstanten = new KonstantenGUI();
		try {
			// The constants are one HTML table in the first label. Equal first and last positions
			// mean the cell for fs_gui22 occurs at most once, and the second check makes sure the
			// fs_gui45 cell is present.
			final String tabelle = alle(konstanten.getContentPane(), JLabel.class).getFirst().getText();
			final String boltzmann = "<td>" + i18n.getString("fs_gui22") + "</td>";
			assertEquals(tabelle.indexOf(boltzmann), tabelle.lastIndexOf(boltzmann));
			assertTrue(tabelle.contains("<td>" + i18n.getString("fs_gui45") + "</td>"));
		} finally {
			SwingUtilities.invokeAndWait(konstanten::dispose);
		}
	}

	@Test
	void jedeKategorieRechnetEinenBekanntenWert() throws ParseException {
		// 5778 K gives spectral type "G".
		assertEquals("G", zuweiser.getFabrikFuerKategorie(0).getFormelFuerEnum("fs_ast_spektraltyp", 5778, 0, 0, 0, 0, 0, 0, 0)
				.berechne(true));
		// 8 Jahre um eine Sonnenmasse: a = ∛64 = 4 AE
		assertEquals(4.0, rechne(1, "fs_mech_kepler", 2922, 1), 1e-9);
		// The magnification is the quotient 1000 / 25 = 40, and the current is 12 / 4 = 3.
		assertEquals(40.0, rechne(2, "fs_opt_vergroesserung", 1000, 25), 1e-9);
		assertEquals(3.0, rechne(3, "fs_el_strom", 12, 4), 1e-9);
		// Erde ohne Albedo
		assertEquals(278.6, rechne(4, "fs_wl_gleichgewicht_fluss", 1, 0), 0.1);
		// H-alpha
		assertEquals(656.47, rechne(5, "fs_at_wasserstoff", 2, 3), 0.01);
	}

	@Test
	void unbekannteFormelUndUngueltigerWertWerdenAbgelehnt() {
		final IFabrik mechanik = zuweiser.getFabrikFuerKategorie(1);
		// A key from another category makes this factory throw IllegalArgumentException.
		assertThrows(IllegalArgumentException.class,
				() -> mechanik.getFormelFuerEnum("fs_opt_vergroesserung", 1, 1, 0, 0, 0, 0, 0, 0));
		// Exzentrizität 1 ist keine Ellipse: ein falscher Wert, keine fehlende Formel
		assertThrows(NumberFormatException.class,
				() -> mechanik.getFormelFuerEnum("fs_mech_kleineha", 1, 1, 0, 0, 0, 0, 0, 0));
	}

	@Test
	void ohneErgebnisGibtEsArithmeticException() {
		// Totalreflexion von Glas (1,5) zu Luft (1,0) bei 60°
		assertThrows(ArithmeticException.class, () -> zuweiser.getFabrikFuerKategorie(2)
				.getFormelFuerEnum("fs_opt_brechung", 1.5, 1.0, 60, 0, 0, 0, 0, 0).berechne(true));
		// unter 1900 K gibt es keinen Spektraltyp
		assertThrows(ArithmeticException.class, () -> zuweiser.getFabrikFuerKategorie(0)
				.getFormelFuerEnum("fs_ast_spektraltyp", 1000, 0, 0, 0, 0, 0, 0, 0).berechne(true));
	}

	@Test
	void guiBuilderZeigtNurDieBenoetigtenEingabefelder() {
		final GUIBuilderParameter parameter = new GUIBuilderParameter();
		parameter.setBeschreibungsLabel(new JLabel());
		parameter.setFormelanzeigeLabel(new JLabel());
		parameter.setErgebnisLabel(new JLabel());
		final List<JLabel> labels = new ArrayList<>();
		final List<JTextField> felder = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			labels.add(new JLabel());
			felder.add(new JTextField());
		}
		parameter.setParameterLabels(labels);
		parameter.setParameterWerte(felder);

		// The mock returns the keys themselves as texts, so the labels are compared with key
		// names.
		new GUIBuilder(parameter, new SprachcontainerMock(), zuweiser).loadAndShowFormelTexte(1, "fs_mech_abstand");

		assertEquals("fs_mech_abstand_p3", labels.get(2).getText());
		// fs_mech_abstand needs three inputs, so the third field is shown and the fourth is
		// hidden.
		assertTrue(felder.get(2).isVisible());
		assertFalse(felder.get(3).isVisible());
		assertEquals("fs_mech_abstand_e", parameter.getErgebnisLabel().getText());
	}
}
