/*
 * Lets the user pick which database objects to export, which format to write and whether notes and
 * images go along. The choices are a single object by name, a category, an author, a single day or
 * everything since a day. Start opens a save dialog, fixes up the file name and starts the export
 * thread for the chosen format, passing in this dialog. Through the IExportDialog methods the
 * thread can read the choices and report progress. Those progress methods hand their label, bar
 * and button updates to the Swing event thread. Objects redirected from an import force the format
 * to XML.
 */
package de.elrovan.datenbank.exportierer.guis;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbank.dto.InjectionDto;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbank.exportierer.api.IExportDialog;
import de.elrovan.datenbank.exportierer.threads.ExportthreadCSV;
import de.elrovan.datenbank.exportierer.threads.ExportthreadHTML;
import de.elrovan.datenbank.exportierer.threads.ExportthreadXML;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.konfigurator.api.KonfigurationDTO;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Fenster fuer den Export aus der Datenbank als XML-, CSV- oder HTML-Datei: ein Objekt, eine
 * Kategorie (oder alle), die Objekte eines Autors, die an einem Tag oder seit einem Tag geaenderten
 * Objekte. Vom Import umgeleitete Objekte werden als XML geschrieben.
 */
public final class ExportDialog extends Basisdialog implements IExportDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * These are only stored here and handed unchanged to whichever export thread starts;
	 * injectionDto also supplies the timestamp DAO that fills the day combos, so it must be set
	 * before initComponents runs.
	 */
	private final transient ParameterDto parameter;
	private final transient InjectionDto injectionDto;
	private final transient KonfigurationDTO konfiguration;

	private final JRadioButton objekt = new JRadioButton();
	private final JRadioButton kategorie = new JRadioButton();
	private final JRadioButton autor = new JRadioButton();
	private final JRadioButton tag = new JRadioButton();
	private final JRadioButton zeitraum = new JRadioButton();
	private final JTextField objektName = new JTextField(20);
	private final JComboBox<String> kategorien = new JComboBox<>();
	private final JTextField autorName = new JTextField(20);
	private final JComboBox<String> tage = new JComboBox<>();
	private final JComboBox<String> zeitraeume = new JComboBox<>();
	private final JComboBox<String> format = new JComboBox<>(new String[] {"XML", "CSV", "HTML"});
	private final JCheckBox notizen = new JCheckBox();
	private final JCheckBox bilder = new JCheckBox();
	private final JLabel ausgabe = new JLabel(" ");
	private final JProgressBar status = new JProgressBar(0, 100);
	private final JLabel restzeit = new JLabel(" ");
	private final JButton startButton = new JButton();

	/**
	 * Never null: it starts empty and the setter turns null into an empty array, so callers can
	 * test the length directly.
	 */
	private transient IElrovanObjekt[] umgeleitetVonImport = new IElrovanObjekt[0];

	/**
	 * @param parameter Parameter mit dem Sprachcontainer
	 * @param injectionDto Repositories und Dienste
	 * @param konfiguration Konfiguration
	 */
	public ExportDialog(final ParameterDto parameter, final InjectionDto injectionDto, final KonfigurationDTO konfiguration) {
		super(BasisdialogId.DATENBANK_EXPORT_DIALOG);
		this.parameter = parameter;
		this.injectionDto = injectionDto;
		this.konfiguration = konfiguration;
		initComponents();
	}

	private void initComponents() {
		setTitle(i18n.getString("db_exp_titel"));
		objekt.setText(i18n.getString("db_exp_objekt"));
		kategorie.setText(i18n.getString("db_exp_kategorie"));
		autor.setText(i18n.getString("db_exp_autor"));
		tag.setText(i18n.getString("db_exp_tag"));
		zeitraum.setText(i18n.getString("db_exp_zeitraum"));
		notizen.setText(i18n.getString("db_exp_notizen"));
		bilder.setText(i18n.getString("db_exp_bilder"));
		startButton.setText(i18n.getString("db_exp_start"));
		// The group makes the five radio buttons exclusive, and kategorie is preselected, so
		// exactly one of the five ...IsSelected methods returns true from the start.
		final ButtonGroup gruppe = new ButtonGroup();
		for (final JRadioButton knopf : new JRadioButton[] {objekt, kategorie, autor, tag, zeitraum}) {
			gruppe.add(knopf);
		}
		kategorie.setSelected(true);
		notizen.setSelected(true);
		bilder.setSelected(true);

		// The first entry is the text for key db_m250, placed ahead of the category names, and
		// UNDEFINED is left out; getAuswahlKategorie returns the selected text as is, so a
		// receiver has to recognise that first entry by its text.
		kategorien.addItem(i18n.getString("db_m250"));
		for (final ObjektKategorie k : ObjektKategorie.values()) {
			if (k != ObjektKategorie.UNDEFINED) {
				kategorien.addItem(k.getKategorienName());
			}
		}
		// One list of periods fills both combos, so the day and since-day choices offer the same
		// entries. If the DAO throws, the error is logged and both combos stay empty, and the
		// getters then return the text "null" through String.valueOf.
		try {
			for (final String t : injectionDto.getTimestampDAO().getZeitraeume()) {
				tage.addItem(t);
				zeitraeume.addItem(t);
			}
		} catch (final RuntimeException e) {
			getLogger().error(e);
		}

		// With zero rows and two columns the grid pairs the controls in add order: each radio
		// button sits next to its input, so reordering the adds breaks the pairing.
		final JPanel auswahl = new JPanel(new GridLayout(0, 2));
		auswahl.add(objekt);
		auswahl.add(objektName);
		auswahl.add(kategorie);
		auswahl.add(kategorien);
		auswahl.add(autor);
		auswahl.add(autorName);
		auswahl.add(tag);
		auswahl.add(tage);
		auswahl.add(zeitraum);
		auswahl.add(zeitraeume);
		auswahl.add(new JLabel(i18n.getString("db_exp_format")));
		auswahl.add(format);
		auswahl.add(notizen);
		auswahl.add(bilder);

		final JPanel unten = new JPanel(new BorderLayout());
		unten.add(ausgabe, BorderLayout.NORTH);
		unten.add(status, BorderLayout.CENTER);
		unten.add(restzeit, BorderLayout.EAST);
		final JPanel knoepfe = new JPanel();
		knoepfe.add(startButton);
		unten.add(knoepfe, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(auswahl, BorderLayout.CENTER);
		getContentPane().add(unten, BorderLayout.SOUTH);
		startButton.addActionListener(e -> starteExport());
		status.setStringPainted(true);
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Uebernimmt Objekte eines Imports, die statt in die Datenbank in eine XML-Datei gehen.
	 *
	 * @param objekte die umgeleiteten Objekte
	 */
	public void setUmgeleitetVonImport(final IElrovanObjekt[] objekte) {
		// A non-empty array pins the format to XML and disables the combo; nothing here enables it
		// again, so the lock lasts for the life of this dialog.
		this.umgeleitetVonImport = objekte == null ? new IElrovanObjekt[0] : objekte;
		if (umgeleitetVonImport.length > 0) {
			format.setSelectedItem("XML");
			format.setEnabled(false);
		}
	}

	private void starteExport() {
		// Gives "xml", "csv" or "html"; this value is used both as the suggested file extension
		// and as the switch key below.
		final String endung = format.getSelectedItem().toString().toLowerCase();
		// An empty relative path made absolute is the working directory, so the chooser opens
		// there with "export." plus the extension suggested.
		final JFileChooser chooser = new JFileChooser(new File("").getAbsoluteFile());
		chooser.setSelectedFile(new File("export." + endung));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File datei = chooser.getSelectedFile();
		// The extension is appended only when it is missing, compared case-insensitively: "daten"
		// with CSV becomes "daten.csv", while "Daten.CSV" is kept as typed.
		if (!datei.getName().toLowerCase().endsWith("." + endung)) {
			datei = new File(datei.getParentFile(), datei.getName() + "." + endung);
		}
		// The overwrite check applies only to existing files; any answer other than Yes, including
		// closing the prompt, aborts without starting a thread.
		if (datei.exists() && JOptionPane.showConfirmDialog(this, i18n.getString("db_m254"), i18n.getString("db_m254_titel"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		// "xml" falls through to the default branch. Each export runs on its own thread and
		// receives this dialog, so the window stays responsive while it reports back through the
		// setters below.
		switch (endung) {
		case "csv":
			new ExportthreadCSV(datei, this, parameter, injectionDto, konfiguration).start();
			break;
		case "html":
			new ExportthreadHTML(datei, this, parameter, injectionDto, konfiguration).start();
			break;
		default:
			new ExportthreadXML(datei, this, parameter, injectionDto, konfiguration).start();
			break;
		}
	}

	@Override
	public boolean objektIsSelected() {
		return objekt.isSelected();
	}

	@Override
	public boolean kategorieIsSelected() {
		return kategorie.isSelected();
	}

	@Override
	public boolean autorIsSelected() {
		return autor.isSelected();
	}

	@Override
	public boolean tagIsSelected() {
		return tag.isSelected();
	}

	@Override
	public boolean zeitraumIsSelected() {
		return zeitraum.isSelected();
	}

	/**
	 * The name is trimmed, so a field holding only spaces yields an empty string.
	 */
	@Override
	public String getAuswahlObjekt() {
		return objektName.getText().trim();
	}

	@Override
	public String getAuswahlKategorie() {
		return String.valueOf(kategorien.getSelectedItem());
	}

	@Override
	public String getAuswahlAutor() {
		return autorName.getText().trim();
	}

	@Override
	public String getAuswahlTag() {
		return String.valueOf(tage.getSelectedItem());
	}

	@Override
	public String getAuswahlZeitraum() {
		return String.valueOf(zeitraeume.getSelectedItem());
	}

	@Override
	public IElrovanObjekt[] getUmgeleitetVonImport() {
		return umgeleitetVonImport;
	}

	@Override
	public boolean isNotizenExportieren() {
		return notizen.isSelected();
	}

	@Override
	public boolean isBilderExportieren() {
		return bilder.isSelected();
	}

	/**
	 * invokeLater lets a worker thread call this; the label changes later on the event thread, and
	 * queued updates run in call order.
	 */
	@Override
	public void setAusgabe(final String text) {
		SwingUtilities.invokeLater(() -> ausgabe.setText(text));
	}

	@Override
	public void setStatus(final int prozent) {
		SwingUtilities.invokeLater(() -> status.setValue(prozent));
	}

	@Override
	public void setRestzeit(final long sekunden) {
		// The seconds are shown with a unit suffix, for example 90 becomes "90 s".
		SwingUtilities.invokeLater(() -> restzeit.setText(sekunden + " s"));
	}

	@Override
	public void setButtonEnable(final boolean enabled) {
		SwingUtilities.invokeLater(() -> startButton.setEnabled(enabled));
	}

	@Override
	public void setCursurWait(final boolean warten) {
		setCursor(warten ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
	}

	@Override
	public void exportEnde(final boolean erfolgreich, final String meldung, final File datei) {
		// On success the label shows the message plus the file name, for example "...
		// (export.csv)", and an information box repeats the message; on failure a fixed error text
		// goes to both.
		if (erfolgreich) {
			setAusgabe(meldung + " (" + datei.getName() + ")");
			JOptionPane.showMessageDialog(this, meldung, getTitle(), JOptionPane.INFORMATION_MESSAGE);
		} else {
			setAusgabe(i18n.getString("db_exp_fehlgeschlagen"));
			JOptionPane.showMessageDialog(this, i18n.getString("db_exp_fehlgeschlagen"), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public JFrame getDialog() {
		return this;
	}
}
