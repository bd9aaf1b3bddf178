/*
 * Swing dialog with an absolute layout for entering a new observation place: country combo box,
 * alternative country field, place name, longitude in degrees, minutes and seconds, and a save
 * button. The input fields and the button are package-private so the controller in this package
 * reads them and adds its listener directly. The constructor builds the components, replaces their
 * built-in texts with localized ones, fills the country list, selects the "other" entry and then
 * registers every content-pane child with the GUI designer. Changing the combo selection enables
 * the alternative country field only for the "other" entry.
 */
package de.elrovan.hauptprogramm.konfiguration.neuerOrt;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.guidesigner.icons.IconPoolDefault;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public final class BeobachtungsortDialog extends Basisdialog {

	/**
	 * Character 176 is the degree sign; it labels the degrees field and is forbidden in place
	 * names by the controller.
	 */
	static final String GRAD_ZEICHEN = String.valueOf((char) (176));
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel7;

	JTextField laengeMinuten;
	JTextField laengeSekunden;
	JTextField laengeStunden;
	JTextField landAlternativ;
	JComboBox landComboBox;
	JTextField ortsName;
	JButton speichernButton;

	public BeobachtungsortDialog() {
		
		super(BasisdialogId.HAUPTPROGRAMM_BEOBACHTUNGSORT);
		
		// initComponents must run first because beschrifteGUI sets texts on the components it
		// creates, overwriting the built-in defaults such as "Marseille" and "Frankreich".
		initComponents();
		beschrifteGUI();

		this.landAlternativ.setToolTipText(i18n.getString("h_neuerort_m2"));
		this.ortsName.setToolTipText(i18n.getString("h_neuerort_m3"));
		this.fuelleLaenderComboBox();
		// Starts on "other", and the combo's action listener then enables landAlternativ to match.
		this.landComboBox.setSelectedItem(i18n.getString("land_andere"));
		
		//Fuege alle GUI-Elemente dem GUIDesigner hinzu
		for (int i=0; i<this.getContentPane().getComponentCount(); i++) {
			// The cast holds because only labels, text fields, the combo box and the button are
			// added to the content pane; a child that is not a JComponent would throw
			// ClassCastException.
			this.getGuiDesigner().addComponent((JComponent) this.getContentPane().getComponent(i), false);
		}

	}

	private void initComponents() {// GEN-BEGIN:initComponents
		jLabel1 = new javax.swing.JLabel();
		landComboBox = new javax.swing.JComboBox();
		jLabel2 = new javax.swing.JLabel();
		ortsName = new javax.swing.JTextField();
		jLabel3 = new javax.swing.JLabel();
		jLabel4 = new javax.swing.JLabel();
		laengeStunden = new javax.swing.JTextField();
		jLabel5 = new javax.swing.JLabel();
		laengeMinuten = new javax.swing.JTextField();
		laengeSekunden = new javax.swing.JTextField();
		jLabel6 = new javax.swing.JLabel();
		jLabel7 = new javax.swing.JLabel();
		speichernButton = new javax.swing.JButton();
		landAlternativ = new javax.swing.JTextField();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		setResizable(false);
		// With no layout manager each component is placed by its own setBounds call, in pixels
		// from the content pane's top-left corner.
		getContentPane().setLayout(null);

		jLabel1.setText("Land, in dem der Ort liegt:");
		getContentPane().add(jLabel1);
		jLabel1.setBounds(10, 10, 170, 24);

		landComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				landComboBoxActionPerformed(evt);
			}
		});

		getContentPane().add(landComboBox);
		landComboBox.setBounds(280, 10, 160, 24);

		jLabel2.setText("Name des Ortes:");
		getContentPane().add(jLabel2);
		jLabel2.setBounds(10, 70, 170, 24);

		ortsName.setText("Marseille");
		getContentPane().add(ortsName);
		ortsName.setBounds(280, 70, 160, 24);

		jLabel3.setText("Laengengrad, positiv oestlich von Greenwich:");
		getContentPane().add(jLabel3);
		jLabel3.setBounds(10, 100, 260, 24);

		// This label later becomes the degree sign and sits between the degrees field (x 290) and
		// the minutes field (x 340).
		jLabel4.setText("-");
		getContentPane().add(jLabel4);
		jLabel4.setBounds(330, 100, 10, 24);

		laengeStunden.setText("5");
		getContentPane().add(laengeStunden);
		laengeStunden.setBounds(290, 100, 30, 24);

		jLabel5.setText("+");
		getContentPane().add(jLabel5);
		jLabel5.setBounds(280, 100, 20, 24);

		laengeMinuten.setText("24");
		getContentPane().add(laengeMinuten);
		laengeMinuten.setBounds(340, 100, 30, 24);

		laengeSekunden.setText("00");
		getContentPane().add(laengeSekunden);
		laengeSekunden.setBounds(390, 100, 30, 24);

		jLabel6.setText("'");
		getContentPane().add(jLabel6);
		jLabel6.setBounds(380, 100, 10, 24);

		jLabel7.setText("''");
		getContentPane().add(jLabel7);
		jLabel7.setBounds(430, 100, 10, 14);

		speichernButton.setText("speichern");
		getContentPane().add(speichernButton);
		speichernButton.setBounds(340, 140, 100, 24);

		landAlternativ.setText("Frankreich");
		getContentPane().add(landAlternativ);
		landAlternativ.setBounds(280, 40, 160, 24);

		// Zentriere das Fenster in der Mitte des Bildschirms
		java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
		java.awt.Dimension screenSize = toolkit.getScreenSize();
		int width = 460;
		int height = 207;
		// Centers the window; e.g. on a 1920 x 1080 screen it goes to x (1920 - 460) / 2 = 730, y
		// (1080 - 207) / 2 = 436.
		setBounds((screenSize.width - width) / 2, (screenSize.height - height) / 2, width, height);
	}// GEN-END:initComponents

	private void fuelleLaenderComboBox() {
		// Clearing first keeps the list at exactly four entries; the controller maps the first
		// three back to Land values by the same keys.
		landComboBox.removeAllItems();
		landComboBox.addItem(i18n.getString("land_d"));
		landComboBox.addItem(i18n.getString("land_oe"));
		landComboBox.addItem(i18n.getString("land_s"));
		landComboBox.addItem(i18n.getString("land_andere"));
	}

	private void beschrifteGUI() {
		this.jLabel4.setText(BeobachtungsortDialog.GRAD_ZEICHEN);
		this.setTitle(i18n.getString("h_neuerort_titel"));
		this.jLabel1.setText(i18n.getString("h_neuerort_g1"));
		this.landAlternativ.setText(i18n.getString("h_neuerort_g2"));
		this.jLabel2.setText(i18n.getString("h_neuerort_g3"));
		this.ortsName.setText(i18n.getString("h_neuerort_g4"));
		this.jLabel3.setText(i18n.getString("h_neuerort_g5"));
		// The text is cleared so the button shows only the save icon, with its label moved to the
		// tooltip.
		this.speichernButton.setText("");
		this.speichernButton.setIcon(IconPoolDefault.SAVE.getImageIcon());
		this.speichernButton.setToolTipText(i18n.getString("h_neuerort_g6"));
	}

	private void landComboBoxActionPerformed(ActionEvent evt) {// GEN-FIRST:event_landComboBoxActionPerformed
		// The index is -1 while nothing is selected, e.g. during removeAllItems, so the field
		// state is left unchanged then.
		if (landComboBox.getSelectedIndex() != -1) {
			if (landComboBox.getSelectedItem().toString().equals(i18n.getString("land_andere")))
				this.landAlternativ.setEnabled(true);
			else
				landAlternativ.setEnabled(false);
		}
	}// GEN-LAST:event_landComboBoxActionPerformed
}
