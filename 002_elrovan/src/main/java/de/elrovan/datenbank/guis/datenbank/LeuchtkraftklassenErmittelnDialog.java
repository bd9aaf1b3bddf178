/*
 * Shows a Swing dialog that finds a star's luminosity class through the injected
 * ILeuchtkraftklassenService and writes the answer into a label. Two radio buttons switch a
 * CardLayout between two input cards: one takes absolute magnitude and spectral type as typed, the
 * other takes temperature, apparent magnitude and distance. The search button's handler reads only
 * the card whose radio button is selected. initComponents must run before the constructor's loop,
 * because that loop registers whatever children the content pane holds at that moment.
 */
package de.elrovan.datenbank.guis.datenbank;

import de.elrovan.datamodel.api.Temperatur;
import de.elrovan.datamodel.formeln.SternHelligkeitUtil;
import de.elrovan.datamodel.impl.ILeuchtkraftklassenService;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.guidesigner.icons.IconPoolDefault;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * GUI zum Ermitteln der Leuchtkraftklasse (L) eines Sterns. Es können beim ersten Radiobutton direkt das Spektralklasse und die absolute Helligkeit eines Sterns eingegeben werden, oder könnnen die werde durch Ergänzung der anderen Sterneigenschaften(Leuchtkraft, Sternradius sind nicht nötig) berechnet werden. Es werden dann Leuchtkraftklasse ermittelt.
 */
public class LeuchtkraftklassenErmittelnDialog extends Basisdialog {

	private final ILeuchtkraftklassenService service;

	private CardLayout cardLayout;
	private JPanel cardsPanel;
	private JTextField txtAbsHelligkeit;
	private JTextField txtSpektraltyp;
	private JTextField txtTemperatur;
	private JTextField txtScheinbareHelligkeit;
	private JTextField txtEntfernung;
	private JLabel jLabel1;
	private JButton suchenButton;
	private JLabel resultLabel;
	/**
	 * Built as a field initializer, so it exists before initComponents runs. Selected from the
	 * start, which matches CardLayout showing its first-added card, "DIREKT".
	 */
	private JRadioButton rbDirekt = new JRadioButton(getI18n().getString("db_gui203"), true);
	private JRadioButton rbBerechnet = new JRadioButton(getI18n().getString("db_gui204"));

	public LeuchtkraftklassenErmittelnDialog(ILeuchtkraftklassenService service) {
		super(BasisdialogId.DATENBANK_LEUTKRAFTKLASSEN_ERMITTELN);
		this.service = service;
		initComponents();
		setTitle(i18n.getString("db_fenster18"));

		// Alle Dialog-Komponenten bei GuiDesigner anmelden
		for (int i = 0; i < getContentPane().getComponentCount(); i++) {
			// The cast assumes that every content pane child is a JComponent, which holds for the
			// panels that initComponents adds.
			getGuiDesigner().addComponent((JComponent) getContentPane().getComponent(i), false);
		}

		// GUI-Layout
		setSize(500, 400);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		setLayout(new BorderLayout(10, 10));

		// --- Oben: Erklärung ---
		JPanel northPanel = new JPanel(new BorderLayout(0, 10));
		jLabel1 = new JLabel(i18n.getString("db_gui118"));
		northPanel.add(jLabel1, BorderLayout.NORTH);

		// The ButtonGroup keeps exactly one mode selected, so the handler's else branch always
		// means the computed mode.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rbDirekt);
		bg.add(rbBerechnet);
		JPanel rbPanel = new JPanel(new GridLayout(2, 1, 0, 5));
		rbPanel.add(rbDirekt);
		rbPanel.add(rbBerechnet);

		northPanel.add(rbPanel, BorderLayout.CENTER);
		add(northPanel, BorderLayout.NORTH);

		// --- Mitte: Panels ---
		cardLayout = new CardLayout();
		cardsPanel = new JPanel(cardLayout);
		// The card names must match the strings passed to cardLayout.show in the listeners below.
		cardsPanel.add(createDirektEingabePanel(), "DIREKT");
		cardsPanel.add(createBerechnungsEingabePanel(), "BERECHNET");
		add(cardsPanel, BorderLayout.CENTER);

		rbDirekt.addActionListener(e -> cardLayout.show(cardsPanel, "DIREKT"));
		rbBerechnet.addActionListener(e -> cardLayout.show(cardsPanel, "BERECHNET"));

		// --- Unten: Ergebnis ---
		JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
		suchenButton = new JButton();
		suchenButton.setIcon(IconPoolDefault.FIND.getImageIcon());
		suchenButton.setPreferredSize(new Dimension(30, 30));
		suchenButton.setToolTipText(i18n.getString("db_gui99"));
		suchenButton.addActionListener(this::suchenButtonActionPerformed);
		bottomPanel.add(suchenButton);

		resultLabel = new JLabel(" "); // Platzhalter, um Layout stabil zu halten
		bottomPanel.add(resultLabel);
		add(bottomPanel, BorderLayout.SOUTH);
	}

	private JPanel createDirektEingabePanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(getI18n().getString("db_gui203")));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.HORIZONTAL;

		txtAbsHelligkeit = new JTextField(10);
		// The prefilled values let direct mode run without any typing, for example
		// predictLk("K0.5", 0.487).
		txtAbsHelligkeit.setText("0.487");
		txtSpektraltyp = new JTextField(10);
		txtSpektraltyp.setText("K0.5");

		addFormRow(panel, gbc, 0, getI18n().getString("db_m110") + " (mag):", txtAbsHelligkeit);
		addFormRow(panel, gbc, 1, getI18n().getString("db_gui195"), txtSpektraltyp);

		// Platzhalter, um die Eingabefelder nach oben zu drücken
		gbc.weighty = 1;
		panel.add(new JLabel(""), gbc);

		return panel;
	}

	private JPanel createBerechnungsEingabePanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(getI18n().getString("db_gui204")));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.HORIZONTAL;

		txtTemperatur = new JTextField(10);
		txtScheinbareHelligkeit = new JTextField(10);
		txtEntfernung = new JTextField(10);

		addFormRow(panel, gbc, 0, getI18n().getString("db_m112") + " (Kelvin):", txtTemperatur);
		addFormRow(panel, gbc, 1, getI18n().getString("db_m108") + " (mag):", txtScheinbareHelligkeit);
		addFormRow(panel, gbc, 2, getI18n().getString("db_gui205"), txtEntfernung);

		// Platzhalter, um die Eingabefelder nach oben zu drücken
		gbc.weighty = 1;
		panel.add(new JLabel(""), gbc);
		return panel;
	}

	/**
	 * Mutates the shared gbc, so the caller's constraints keep the last gridx, gridy and weightx
	 * set here. The label column gets weightx 0 and the field gets 1, so the field takes all extra
	 * width.
	 */
	private void addFormRow(JPanel panel, GridBagConstraints gbc, int row, String labelText, JTextField textField) {
		gbc.gridy = row;
		gbc.gridx = 0;
		gbc.weightx = 0.0;
		panel.add(new JLabel(labelText), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0;
		panel.add(textField, gbc);
	}

	/**
	 * Builds the (spectral type, absolute magnitude) pair from the selected card and passes it to
	 * the service. An empty or non-numeric field makes Double.parseDouble throw
	 * NumberFormatException, which the RuntimeException catch turns into a message.
	 */
	private void suchenButtonActionPerformed(ActionEvent e) {
		try {
			double absHelligkeit;
			String spektraltyp;

			if (rbDirekt.isSelected()) {
				absHelligkeit = Double.parseDouble(txtAbsHelligkeit.getText());
				spektraltyp = txtSpektraltyp.getText();
			} else { // rbBerechnet
				// In computed mode the three fields are parsed in order, so the first bad one
				// aborts the rest.
				double temperatur = Double.parseDouble(txtTemperatur.getText());
				double m = Double.parseDouble(txtScheinbareHelligkeit.getText());
				double r = Double.parseDouble(txtEntfernung.getText());

				// Distance comes first in the argument list, then apparent magnitude.
				absHelligkeit = SternHelligkeitUtil.berechneAbsoluteHelligkeit(r, m);
				Temperatur temp = new Temperatur();
				// The spectral type comes from the temperature alone and is then treated exactly
				// like a typed one.
				spektraltyp = temp.getSpektraltypFuerStern(temperatur, false);
			}

			// Leuchtkraftklasse ermitteln
			String lkString = service.predictLk(spektraltyp, absHelligkeit);
			// A null result means the service found no class. It shows the same two texts that the
			// error branch uses, but without an exception message.
			if (lkString == null) {
				resultLabel.setText(i18n.getString("db_m455") + " " + i18n.getString("db_m456"));
			} else {
				resultLabel.setText(i18n.getString("db_gui132") + " " + lkString);
			}

		} catch (RuntimeException ex) {
			// Bei ungültiger Eingabe eine Fehlermeldung anzeigen
			resultLabel.setText(i18n.getString("db_m455") + " " + i18n.getString("db_m456") + ": " + ex.getMessage());
			// The error is also logged in addition to being shown, so parse failures leave a trace
			// in the log.
			getLogger().error(ex);
		}
	}
}
