/*
 * Shows a formula calculator dialog. Choosing a category loads that category's formula keys and
 * factory from the IKategoriezuweiser. Choosing a formula hands the category index and formula key
 * to GUIBuilder, and the calculate button parses the visible value fields, asks the factory for an
 * IFormel and writes its result. Components are created on the first showDialog call, not in the
 * constructor. The listeners share aktuelleKategorie, ifabrik and guiBuilder, so showDialog must
 * create guiBuilder before the first category is selected, and the category handler must store the
 * list before filling the formula box.
 */
package de.elrovan.formelsammlung.gui;

import de.elrovan.formelsammlung.api.IKategoriezuweiser;
import de.elrovan.formelsammlung.berechnungen.api.IFabrik;
import de.elrovan.formelsammlung.berechnungen.api.IFormel;
import de.elrovan.formelsammlung.controls.GUIBuilder;
import de.elrovan.formelsammlung.controls.GUIBuilderParameter;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.JComboBoxExtended;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Zeigt die Formelsammlung an.
 * 
 */
public final class Formelsammlung extends Basisdialog {
	/** Kategorienauswahl */
    private JComboBoxExtended<String> kategorie;
    /** Rundungseinstellung */
    private final boolean runden;
    /** Zum Erstellen der GUI */
	private GUIBuilder guiBuilder;
	/** Hilft eine Kategorie die richtige Fabrik zuzuordnen */
	private IKategoriezuweiser kategoriezuweiser;
	/** Die aktuell verwendete Fabrik */
	private IFabrik ifabrik;
	/** Formeln der aktuell angezeigten Kategorie */
	private List<String> aktuelleKategorie;
	
    /**
     * Konstruktor.
     *
     * @param runden True, wenn gerundet werden soll, sonst False.
     * @param kategoriezuweiser Hilft eine Kategorie die richtige Fabrik zuzuordnen.
     */
    public Formelsammlung(final boolean runden, final IKategoriezuweiser kategoriezuweiser) {
        super();
        this.runden = runden;
        // Only the settings are stored here; the window itself is built in showDialog, so no
        // component exists yet after construction.
        this.kategoriezuweiser = kategoriezuweiser;
    }
    
    /**
     * Must run after initComponents, because it adds to the same null-layout content pane, and its
     * listener starts the category-to-formula cascade in kategorieActionPerformed.
     */
    private void createKategorieComboBox() {
    	kategorie = new JComboBoxExtended<>(10);
    	kategorie.addActionListener(new java.awt.event.ActionListener() {
    		@Override
    		public void actionPerformed(final java.awt.event.ActionEvent evt) {
    			kategorieActionPerformed(evt);
    		}
    	});
    	getContentPane().add(kategorie);
    	// Placed between the Kategorie label, which ends at x 90, and the Formel label, which
    	// starts at x 350.
    	kategorie.setBounds(90, 10, 220, 24);
    }

    /**
     * Overwrites the German placeholder texts set in initComponents with translated strings, so it
     * must run after initComponents.
     */
    private void beschrifteGUI() {
    	setTitle(i18n.getString("fs_fenster"));
    	jMenu1.setText(i18n.getString("fs_gui1"));
    	jMenuItem1.setText(i18n.getString("fs_gui2"));
    	jMenuItem2.setText(i18n.getString("fs_gui3"));
		jLabel1.setText(i18n.getString("fs_gui4"));
		jLabel2.setText(i18n.getString("fs_gui5"));
		berechnen.setText(i18n.getString("fs_gui6"));
		einheit.setText(i18n.getString("fs_m88"));
    }

    /**
     * The six entries are added in a fixed order, and only their index reaches kategoriezuweiser
     * and GUIBuilder, so this order must match the category numbering those use. removeAllItems
     * may fire the listener with no selection, which the index check in kategorieActionPerformed
     * ignores. Selecting index 0 then loads the first category's formulas.
     */
    private void zeigeKategorien() {
    	kategorie.removeAllItems();
    	kategorie.addItem(i18n.getString("fs_gui7"));
    	kategorie.addItem(i18n.getString("fs_gui8"));
    	kategorie.addItem(i18n.getString("fs_gui9"));
    	kategorie.addItem(i18n.getString("fs_gui10"));
    	kategorie.addItem(i18n.getString("fs_gui11"));
    	kategorie.addItem(i18n.getString("fs_gui12"));
    	kategorie.setSelectedIndex(0);
    }
    
	// CHECKSTYLE:IGNORE
    
    /**
     *  Baut alle Eingabefelder auf.
     */
    private void initComponents() {
        // Creates every component of the main window and places it with absolute pixel bounds; the
        // texts set here are placeholders until beschrifteGUI and the formula handler replace
        // them.
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        formel = new javax.swing.JComboBox();
        berechnen = new javax.swing.JButton();
        formelanzeige = new javax.swing.JLabel();
        anz1 = new javax.swing.JLabel();
        anz2 = new javax.swing.JLabel();
        anz3 = new javax.swing.JLabel();
        anz4 = new javax.swing.JLabel();
        wert1 = new javax.swing.JTextField();
        wert2 = new javax.swing.JTextField();
        wert3 = new javax.swing.JTextField();
        wert4 = new javax.swing.JTextField();
        einheit = new javax.swing.JLabel();
        ergebnis = new javax.swing.JTextField();
        anz5 = new javax.swing.JLabel();
        anz6 = new javax.swing.JLabel();
        anz7 = new javax.swing.JLabel();
        anz8 = new javax.swing.JLabel();
        wert5 = new javax.swing.JTextField();
        wert6 = new javax.swing.JTextField();
        wert7 = new javax.swing.JTextField();
        wert8 = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        beschreibung = new javax.swing.JLabel();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        jMenuItem1 = new javax.swing.JMenuItem();
        jMenuItem2 = new javax.swing.JMenuItem();

        setTitle("Formelsammlung");
        setResizable(false);
        // With a null layout the setBounds calls below are the only positioning, and disabling
        // resizing keeps those fixed coordinates matching the window size.
        getContentPane().setLayout(null);

        jLabel1.setText("Kategorie:");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(10, 10, 80, 16);

        jLabel2.setText("Formel:");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(350, 10, 70, 16);

        // Fires on every selection change of the formula box, including changes caused while
        // kategorieActionPerformed clears and refills it.
        formel.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) {
                formelActionPerformed(evt);
            }
        });

        getContentPane().add(formel);
        formel.setBounds(430, 10, 260, 24);

        berechnen.setText("berechnen");
        berechnen.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) {
                berechnenActionPerformed(evt);
            }
        });

        getContentPane().add(berechnen);
        berechnen.setBounds(460, 480, 140, 24);

        formelanzeige.setText("jLabel3");
        getContentPane().add(formelanzeige);
        formelanzeige.setBounds(80, 180, 510, 16);

        anz1.setText("jLabel3");
        getContentPane().add(anz1);
        anz1.setBounds(10, 210, 380, 16);

        anz2.setText("jLabel3");
        getContentPane().add(anz2);
        anz2.setBounds(10, 240, 380, 16);

        anz3.setText("jLabel3");
        getContentPane().add(anz3);
        anz3.setBounds(10, 270, 380, 16);

        anz4.setText("jLabel3");
        getContentPane().add(anz4);
        anz4.setBounds(10, 300, 380, 16);

        // Value fields sit in a column at x 460, each on the row of its anz label. Rows start at y
        // 210 and step by 30 up to 420 for field eight, followed by the result row at 450 and the
        // button at 480.
        getContentPane().add(wert1);
        wert1.setBounds(460, 210, 140, 24);

        getContentPane().add(wert2);
        wert2.setBounds(460, 240, 140, 24);

        getContentPane().add(wert3);
        wert3.setBounds(460, 270, 140, 24);

        getContentPane().add(wert4);
        wert4.setBounds(460, 300, 140, 24);

        einheit.setText("Ergebnis:");
        getContentPane().add(einheit);
        einheit.setBounds(10, 450, 380, 16);

        getContentPane().add(ergebnis);
        ergebnis.setBounds(460, 450, 200, 24);

        anz5.setText("jLabel3");
        getContentPane().add(anz5);
        anz5.setBounds(10, 330, 370, 16);

        anz6.setText("jLabel3");
        getContentPane().add(anz6);
        anz6.setBounds(10, 360, 370, 16);

        anz7.setText("jLabel3");
        getContentPane().add(anz7);
        anz7.setBounds(10, 390, 370, 16);

        anz8.setText("jLabel3");
        getContentPane().add(anz8);
        anz8.setBounds(10, 420, 370, 16);

        getContentPane().add(wert5);
        wert5.setBounds(460, 330, 140, 24);

        getContentPane().add(wert6);
        wert6.setBounds(460, 360, 140, 24);

        getContentPane().add(wert7);
        wert7.setBounds(460, 390, 140, 24);

        getContentPane().add(wert8);
        wert8.setBounds(460, 420, 140, 24);

        beschreibung.setText("jLabel3");
        // The description label lives inside the scroll pane, so longer texts scroll within the
        // 680 by 120 pixel area instead of being cut off.
        jScrollPane1.setViewportView(beschreibung);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(10, 40, 680, 120);

        jMenu1.setText("Anzeigen");

        jMenuItem1.setText("Konstanten");
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });

        jMenu1.add(jMenuItem1);

        jMenuItem2.setText("Info");
        jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });

        jMenu1.add(jMenuItem2);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);
        
        // CHECKSTYLE:ON
    
        // Zentriert den Dialog auf dem Bildschirm.
        final Dimension ds = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the fixed 722 by 568 window: on a 1920 by 1080 screen the origin becomes ((1920
        // - 722) / 2, (1080 - 568) / 2) = (599, 256).
        super.setBounds((ds.width - 722) / 2, (ds.height - 568) / 2, 722, 568);
    }

    // CHECKSTYLE:IGNORE

    /** 
     * Erzeugt ein Fenster, in dem die Naturkonstanten angezeigt werden. 
     * @param evt Benötigt. 
     */
    private void jMenuItem1ActionPerformed(final java.awt.event.ActionEvent evt) {
        // A new constants window is created on each menu click; it builds its table in its own
        // constructor.
        final KonstantenGUI konst = new KonstantenGUI();
        konst.setVisible(true);
    }

    private void jMenuItem2ActionPerformed(final java.awt.event.ActionEvent evt) {
        // The literal 1 is the value of JOptionPane.INFORMATION_MESSAGE.
        JOptionPane.showMessageDialog(this, "Formelsammlung \u00a9 by Erika Beispiel", "Programminfo", 1);
    }
    
	/**
	 * Führt die Berechnung durch, wenn alle Daten korrekt eingegeben sind.
	 * @param evt Benötigt.
	 */
	private void berechnenActionPerformed(final java.awt.event.ActionEvent evt) {
		// A null result means the parse step has already shown an error message, so nothing is
		// calculated.
		IFormel berechnung = this.parseEingabefelder();
		if (berechnung != null) {
			this.berechneEingaben(berechnung);
		}
	}

	/**
	 * Versucht alle Eingabedaten zu parsen und sendet sie an die Berechnungs-
	 * engine.
	 * @return Ein konkretes Formelobjekt, wenn alle Eingabedaten erfolgreich 
	 * 		geparst werden konnten. Sonst wird null zurückgegeben.
	 */
	private IFormel parseEingabefelder() {
		// Vorsichtsmaßnahme
		ergebnis.setText("");
		// Zunächst alle Felder konvertieren. Kann auch Nullfelder enthalten.
		// Bei Exception wird an fehlerhaften Eingaben abgebrochen.
		IFormel berechnung = null;
		// Values of hidden fields stay 0.0, yet all eight are always passed to the factory.
		double w1 = 0.0, w2 = 0.0, w3 = 0.0, w4 = 0.0, w5 = 0.0, w6 = 0.0, w7 = 0.0, w8 = 0.0;
		// Label of the field being read; null once all fields are read.
		JLabel feld = anz1;
		// Each visible field's label is stored in feld before its text is parsed, so a
		// NumberFormatException can name the offending field. The first field is parsed without a
		// visibility check, unlike fields two to eight.
		try {
			// Sicherstellen, dass nicht versucht wird nicht sichtbare Werte zu
			// übernehmen, sie könnten Unsinn enthalten.
			w1 = i18n.parseDouble(wert1.getText());
			// Hidden fields are skipped. Example: a formula with two inputs leaves wert3 to wert8
			// hidden, so w3 to w8 stay 0.0 and feld ends at anz2.
			if (wert2.isVisible()) {
				feld = anz2;
				w2 = i18n.parseDouble(wert2.getText());
			}
			if (wert3.isVisible()) {
				feld = anz3;
				w3 = i18n.parseDouble(wert3.getText());
			}
			if (wert4.isVisible()) {
				feld = anz4;
				w4 = i18n.parseDouble(wert4.getText());
			}
			if (wert5.isVisible()) {
				feld = anz5;
				w5 = i18n.parseDouble(wert5.getText());
			}
			if (wert6.isVisible()) {
				feld = anz6;
				w6 = i18n.parseDouble(wert6.getText());
			}
			if (wert7.isVisible()) {
				feld = anz7;
				w7 = i18n.parseDouble(wert7.getText());
			}
			if (wert8.isVisible()) {
				feld = anz8;
				w8 = i18n.parseDouble(wert8.getText());
			}
			// Zugriff auf fabriken holen und Berechnungsobjekt abfordern.
			feld = null;
			// The formula box was filled in aktuelleKategorie order, so its selected index picks
			// the matching untranslated formula key.
			final String s = aktuelleKategorie.get(formel.getSelectedIndex());
			// The factory receives the key and all eight values. An IllegalArgumentException or
			// NumberFormatException thrown here ends in the handlers below, and the latter then
			// shows the exception message, since feld is already null.
			berechnung = ifabrik.getFormelFuerEnum(s, w1, w2, w3, w4, w5, w6, w7, w8);
		} catch (NumberFormatException nfe) {
			// Names the field that is empty or no number, or the value the formula rejects.
			JOptionPane.showMessageDialog(this, i18n
					.getString("fs_f1") + "\n" + (feld != null ? feld.getText() : nfe.getMessage()), i18n
					.getString("db_f70_titel"), JOptionPane.ERROR_MESSAGE);
		} catch (IllegalArgumentException iae) {
			// Reached for any IllegalArgumentException other than NumberFormatException. That
			// subclass must keep its catch above this one, since Java rejects catching a subclass
			// after its superclass.
			JOptionPane.showMessageDialog(this, i18n
					.getString("fs_f2"), i18n
					.getString("db_f70_titel"), JOptionPane.ERROR_MESSAGE);
		}
		// Stays null whenever either handler ran, which berechnenActionPerformed uses to skip the
		// calculation.
		return berechnung;
	}
	
	/**
	 * Startet und zeigt die Berechnung an.
	 * @param berechnung Das konkrete Berechnungsobjekt.
	 */
	private void berechneEingaben(final IFormel berechnung) {
		try {
			// The result field was already cleared during parsing, so after an ArithmeticException
			// it stays empty while the dialog shows the exception text.
			ergebnis.setText(berechnung.berechne(runden));
		} catch (ArithmeticException ae) {
			JOptionPane.showMessageDialog(this, i18n
					.getString("fs_f3") + "\n" + ae.toString(), i18n
					.getString("db_f4_titel"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Zeigt beim Ändern der Formel alle notwendigen Informationen an
	 * 
	 * @param evt Benötigt.
	 */
	private void formelActionPerformed(final java.awt.event.ActionEvent evt) {
		// Nur reagieren, wenn eine Formel ausgewählt ist
		if (formel.getSelectedIndex() > -1) {
			// Vorsichtshalber leeren...
			ergebnis.setText("");
			// Labeltext rücksetzen...
			einheit.setText(i18n.getString("fs_m19"));
			// The result label is reset before loading. GUIBuilder gets the category number plus
			// the formula key at the same position as the selected entry. Any exception is only
			// logged, and no message reaches the user.
			try {
				final String s = aktuelleKategorie.get(formel.getSelectedIndex());
				guiBuilder.loadAndShowFormelTexte(kategorie.getSelectedIndex(), s);
			} catch (Exception ex) {
				getLogger().error(ex);
			}
		}
	}

	/**
	 * Zeigt alle notwendigen Informationen an, wenn die Kategorie geändert wird.
	 * 
	 * @param evt Benötigt.
	 */
	private void kategorieActionPerformed(final java.awt.event.ActionEvent evt) {
		// Nur reagieren, wenn eine Kategorie ausgewählt ist
		if (kategorie.getSelectedIndex() > -1) {
			// Vorsichtshalber leeren...
			formel.removeAllItems();
			// The formula list and the factory are looked up with the same category index. They
			// must be stored before the loop below, because with the default model adding the
			// first item to the emptied box selects it and runs formelActionPerformed, which reads
			// aktuelleKategorie.
			aktuelleKategorie = kategoriezuweiser.getFormelnFuerKategorie(kategorie
					.getSelectedIndex());
			ifabrik = kategoriezuweiser.getFabrikFuerKategorie(kategorie.getSelectedIndex());
			for (String s : aktuelleKategorie) {
				// The box shows translated texts while aktuelleKategorie keeps the keys; both
				// share the same index.
				formel.addItem(i18n.getString(s));
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see de.elrovan.guidesigner.components.Basisdialog#showDialog()
	 */
	@Override
	public void showDialog() {
		// Die initComponents-Phase soll nur einmal stattfinden...
		if (berechnen != null) {
			// berechnen is only non-null after initComponents, so later calls just show the
			// existing window again with its previous inputs.
			this.setVisible(true);
			return;
		}
		// initComponents must precede createKategorieComboBox, which adds to the content pane
		// prepared there.
		this.initComponents();
		this.createKategorieComboBox();
		// guiBuilder vorbereiten
		GUIBuilderParameter parameter = new GUIBuilderParameter();
		parameter.setBeschreibungsLabel(beschreibung);
		parameter.setFormelanzeigeLabel(formelanzeige);
		parameter.setErgebnisLabel(einheit);
		final List<JLabel> anzeigeLabels = new ArrayList<>(8);
		// Labels and value fields are listed in the same order, so position i of both lists
		// belongs to the same parameter row.
		anzeigeLabels.add(anz1); 
		anzeigeLabels.add(anz2);
		anzeigeLabels.add(anz3);
		anzeigeLabels.add(anz4); 
		anzeigeLabels.add(anz5); 
		anzeigeLabels.add(anz6);
		anzeigeLabels.add(anz7);
		anzeigeLabels.add(anz8);
		parameter.setParameterLabels(anzeigeLabels);
		final List<JTextField> werteFelder = new ArrayList<>(8);
		werteFelder.add(wert1); 
		werteFelder.add(wert2); 
		werteFelder.add(wert3); 
		werteFelder.add(wert4);
		werteFelder.add(wert5); 
		werteFelder.add(wert6); 
		werteFelder.add(wert7); 
		werteFelder.add(wert8);
		parameter.setParameterWerte(werteFelder);
		// GUIBuilder must exist before zeigeKategorien, because selecting the first category fills
		// the formula box and triggers formelActionPerformed, which calls it.
		guiBuilder = new GUIBuilder(parameter, i18n, kategoriezuweiser);
		this.beschrifteGUI();
		this.zeigeKategorien();
		// formelanzeige is registered once with true, and the loop skips it so it is not added
		// again with false. beschreibung is registered directly because it sits inside the scroll
		// pane rather than on the content pane.
		getGuiDesigner().addComponent(beschreibung, false);
		getGuiDesigner().addComponent(formelanzeige, true);
		for (int i = 0; i < getContentPane().getComponentCount(); i++) {
			if (!(getContentPane().getComponent(i).equals(formelanzeige))) {
				// The cast relies on every direct child of the content pane being a JComponent,
				// which holds for everything added in initComponents and createKategorieComboBox.
				getGuiDesigner().addComponent(
					(javax.swing.JComponent)getContentPane().getComponent(i), 
					false
				);
			}
		}
		this.setVisible(true);
	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel anz1;
    private javax.swing.JLabel anz2;
    private javax.swing.JLabel anz3;
    private javax.swing.JLabel anz4;
    private javax.swing.JLabel anz5;
    private javax.swing.JLabel anz6;
    private javax.swing.JLabel anz7;
    private javax.swing.JLabel anz8;
    /**
     * Also serves as the marker that showDialog checks to tell whether the window is already
     * built.
     */
    private javax.swing.JButton berechnen;
    private javax.swing.JLabel beschreibung;
    private javax.swing.JLabel einheit;
    private javax.swing.JTextField ergebnis;
    /**
     * Raw type; holds translated formula texts in aktuelleKategorie order.
     */
    private javax.swing.JComboBox formel;
    private javax.swing.JLabel formelanzeige;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextField wert1;
    private javax.swing.JTextField wert2;
    private javax.swing.JTextField wert3;
    private javax.swing.JTextField wert4;
    private javax.swing.JTextField wert5;
    private javax.swing.JTextField wert6;
    private javax.swing.JTextField wert7;
    private javax.swing.JTextField wert8;
    // End of variables declaration//GEN-END:variables

}
