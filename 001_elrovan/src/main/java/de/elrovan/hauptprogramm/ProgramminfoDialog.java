/*
 * Builds a small, fixed-size info dialog: a heading, a two-column grid of label and value rows
 * filled through fuegeZeileHinzu, and a close button, all registered with the GUI designer. The
 * Java and system rows are taken from JVM properties when the dialog is constructed.
 */
package de.elrovan.hauptprogramm;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Info über das Programm: Version, Datum der letzten Aktualisierung, Java und Betriebssystem.
 */
public final class ProgramminfoDialog extends Basisdialog {

	/**
	 * @param version installierte Version
	 * @param datum Datum der letzten Aktualisierung (TT.MM.JJJJ)
	 */
	public ProgramminfoDialog(final String version, final String datum) {
		super(BasisdialogId.HAUPTPROGRAMM_INFO);
		// Disposing on close matches the controller, which creates a new dialog for every call.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(i18n.getString("h_programminfo_titel"));
		setResizable(false);

		final JLabel name = new JLabel("Elrovan");
		// Zero rows with two columns lets the grid grow by one row per label-value pair; pairs
		// appear in the order they are added.
		final JPanel zeilen = new JPanel(new GridLayout(0, 2, 10, 5));
		zeilen.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fuegeZeileHinzu(zeilen, "h_programminfo_version", version);
		fuegeZeileHinzu(zeilen, "h_programminfo_datum", datum);
		fuegeZeileHinzu(zeilen, "h_programminfo_java",
				System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
		fuegeZeileHinzu(zeilen, "h_programminfo_system",
				System.getProperty("os.name") + " " + System.getProperty("os.version"));

		final JButton schliessen = new JButton(i18n.getString("h_programminfo_schliessen"));
		// The close button disposes the dialog, just like the window's close box.
		schliessen.addActionListener(e -> dispose());
		final JPanel knopfleiste = new JPanel();
		knopfleiste.add(schliessen);

		name.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(name, BorderLayout.PAGE_START);
		getContentPane().add(zeilen, BorderLayout.CENTER);
		getContentPane().add(knopfleiste, BorderLayout.PAGE_END);
		getGuiDesigner().addComponent(name, true);
		getGuiDesigner().addComponent(schliessen, false);

		// pack sizes the window to the filled panels, so it must come after all rows and the
		// button are added; centering relative to null places the dialog in the middle of the
		// screen.
		pack();
		setLocationRelativeTo(null);
	}

	private void fuegeZeileHinzu(final JPanel zeilen, final String schluessel, final String wert) {
		final JLabel label = new JLabel(i18n.getString(schluessel));
		final JLabel wertLabel = new JLabel(wert);
		// The label is added before its value so that it lands in the left column.
		zeilen.add(label);
		zeilen.add(wertLabel);
		getGuiDesigner().addComponent(label, false);
		getGuiDesigner().addComponent(wertLabel, false);
	}
}
