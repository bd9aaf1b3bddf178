/*
 * Builds the report form: a wrapping text area and an e-mail field stacked in a GridBagLayout,
 * with a send button below. All texts are localized and the fonts are managed by the GuiDesigner.
 * The dialog has no logic of its own; the package-private getters let the controller read the
 * fields and attach the send action.
 */
package de.elrovan.hauptprogramm.featurerequest;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Formular für eine Fehlermeldung oder einen Verbesserungsvorschlag: Beschreibung und (freiwillig)
 * eine E-Mail-Adresse für Rückfragen.
 */
public final class FeatureRequestDialog extends Basisdialog {

	private final JTextArea beschreibung = new JTextArea(10, 40);
	private final JTextField email = new JTextField(30);
	private final JButton sendenButton = new JButton();

	public FeatureRequestDialog() {
		super(BasisdialogId.HAUPTPROGRAMM_FEATURE_REQUEST);
		// Closing only hides the frame, so the controller can show the same instance again with
		// its contents intact.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setTitle(i18n.getString("h_feature_titel"));

		beschreibung.setLineWrap(true);
		beschreibung.setWrapStyleWord(true);
		sendenButton.setText(i18n.getString("h_feature_senden"));

		final JPanel panel = new JPanel(new GridBagLayout());
		final JLabel beschreibungLabel = new JLabel(i18n.getString("h_feature_beschreibung"));
		final JLabel emailLabel = new JLabel(i18n.getString("h_feature_email"));
		panel.add(beschreibungLabel, constraints(0, 0, GridBagConstraints.HORIZONTAL, 0));
		// Only this row has a vertical weight of 1, so extra height goes to the description area
		// while the labels and the e-mail field keep their height.
		panel.add(new JScrollPane(beschreibung), constraints(0, 1, GridBagConstraints.BOTH, 1));
		panel.add(emailLabel, constraints(0, 2, GridBagConstraints.HORIZONTAL, 0));
		panel.add(email, constraints(0, 3, GridBagConstraints.HORIZONTAL, 0));
		final JPanel knopfleiste = new JPanel();
		knopfleiste.add(sendenButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(knopfleiste, BorderLayout.PAGE_END);

		// These are registered as normal text, so they follow later font size changes.
		getGuiDesigner().addComponent(beschreibungLabel, false);
		getGuiDesigner().addComponent(emailLabel, false);
		getGuiDesigner().addComponent(beschreibung, false);
		getGuiDesigner().addComponent(email, false);
		getGuiDesigner().addComponent(sendenButton, false);

		setSize(new Dimension(520, 400));
		// This comes after setSize because centering uses the current size; null centers the frame
		// on the screen.
		setLocationRelativeTo(null);
	}

	private static GridBagConstraints constraints(final int x, final int y, final int fill, final double gewichtY) {
		final GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.fill = fill;
		c.weightx = 1;
		c.weighty = gewichtY;
		// The insets leave 5 pixels on top, left and right and none below, so rows are separated
		// by 5 pixels.
		c.insets = new Insets(5, 5, 0, 5);
		return c;
	}

	JTextArea getBeschreibung() {
		return beschreibung;
	}

	JTextField getEmail() {
		return email;
	}

	JButton getSendenButton() {
		return sendenButton;
	}
}
