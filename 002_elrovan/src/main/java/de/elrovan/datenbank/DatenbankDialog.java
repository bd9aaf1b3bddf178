/*
 * Builds the main database window: a left side with category box, search field, single-selection
 * name list and count label, and a right side with the read-only info text. The window holds and
 * exposes the components, while the controller passed as steuerung fills them and receives the
 * jump and update-end calls, which this class forwards unchanged. aktuellesObjekt and
 * semaphorLooked are volatile so that writes from another thread are seen by the mouse handlers;
 * together they decide whether the context menu may open. Menus are created on their first entry
 * by addMenueeintrag.
 */
package de.elrovan.datenbank;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.impl.Sternbild;
import de.elrovan.datenbank.api.IDatenbankDialog;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.guidesigner.components.search.JComboBoxWithSearch;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

/**
 * Hauptfenster der Datenbank: links Kategorie, Suche und Namensliste, rechts der Infobereich mit
 * den Daten des gewählten Objekts. Die Aktionen verbindet der {@link DatenbankDialogControler}, an den
 * auch das Springen zu einem Objekt weitergegeben wird.
 */
public final class DatenbankDialog extends Basisdialog implements IDatenbankDialog {

	/** Die Kategorien, in der Reihenfolge der Kategorientabelle */
	private final JComboBox<String> kategorien = new JComboBox<>();

	/** Objektsuche während der Eingabe */
	private final JComboBoxWithSearch suche = new JComboBoxWithSearch();

	/** Die Namen der gewählten Kategorie */
	private final DefaultListModel<String> namen = new DefaultListModel<>();

	/**
	 * Backed directly by namen, so clearing or filling that model redraws the list without further
	 * calls.
	 */
	private final JList<String> namensliste = new JList<>(namen);

	/** Infobereich */
	private final JTextArea textarea = new JTextArea();

	/** Anzahl der Objekte in der Liste */
	private final JLabel statuszeile = new JLabel(" ");

	/** Menüs nach ihrem Sprachschlüssel, in der Reihenfolge ihres Anlegens */
	private final Map<String, JMenu> menues = new LinkedHashMap<>();

	/**
	 * Writes an object's data into the info area; used only by zeigeObjekt.
	 */
	private final DatenbankZeigeObjekt datenbankZeigeObjekt;

	/**
	 * Builds the popup for the info area from the current object.
	 */
	private final DatenbankDialogKontextmenu kontextmenu;

	/** Der Controler, der Objekte lädt */
	private final IDatenbankDialog steuerung;

	/** Das angezeigte Objekt, null bei einem Sternbild oder vor der ersten Anzeige */
	private volatile IElrovanObjekt aktuellesObjekt;

	/** true, solange ein Objekt geladen wird */
	private volatile boolean semaphorLooked;

	/**
	 * @param datenbankZeigeObjekt schreibt die Daten eines Objekts in den Infobereich
	 * @param kontextmenu Kontextmenü des Infobereichs
	 * @param steuerung der Controler, der Objekte lädt
	 */
	public DatenbankDialog(final DatenbankZeigeObjekt datenbankZeigeObjekt, final DatenbankDialogKontextmenu kontextmenu,
			final IDatenbankDialog steuerung) {
		super(BasisdialogId.DATENBANK_HAUPTFENSTER);
		this.datenbankZeigeObjekt = datenbankZeigeObjekt;
		this.kontextmenu = kontextmenu;
		this.steuerung = steuerung;
		// Closing only hides the window, so the same instance can be shown again with its lists
		// and current object intact.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		initComponents();
	}

	/**
	 * Must run before any addMenueeintrag call, because it installs the empty menu bar that menus
	 * are added to.
	 */
	private void initComponents() {
		setJMenuBar(new JMenuBar());

		final JPanel auswahl = new JPanel(new GridLayout(0, 1));
		auswahl.add(new JLabel(i18n.getString("db_m70")));
		auswahl.add(kategorien);
		auswahl.add(suche);
		suche.setToolTipText(i18n.getString("db_gui92"));

		namensliste.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		final JPanel links = new JPanel(new BorderLayout());
		links.add(auswahl, BorderLayout.NORTH);
		links.add(new JScrollPane(namensliste), BorderLayout.CENTER);
		links.add(statuszeile, BorderLayout.SOUTH);

		textarea.setEditable(false);
		textarea.setLineWrap(true);
		textarea.setWrapStyleWord(true);
		// Both press and release are forwarded because platforms differ in which of the two
		// reports isPopupTrigger.
		textarea.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(final MouseEvent e) {
				zeigeKontextmenu(e);
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				zeigeKontextmenu(e);
			}
		});

		final JSplitPane teilung = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, links, new JScrollPane(textarea));
		// Gives the left side 300 pixels of the 1000-pixel-wide window set below.
		teilung.setDividerLocation(300);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(teilung, BorderLayout.CENTER);

		getGuiDesigner().addComponent(kategorien, false);
		getGuiDesigner().addComponent(suche, false);
		getGuiDesigner().addComponent(namensliste, false);
		getGuiDesigner().addComponent(textarea, false);
		getGuiDesigner().addComponent(statuszeile, false);

		setTitle(i18n.getString("db_hf_titel"));
		resizeToCenter(1000, 700);
	}

	/**
	 * Das Kontextmenü gibt es nur zu einem Objekt, nicht zu einem Sternbild.
	 */
	private void zeigeKontextmenu(final MouseEvent e) {
		// Reads the volatile field once, so the null check and the call below use the same object
		// even if the display changes meanwhile.
		final IElrovanObjekt objekt = aktuellesObjekt;
		// No menu while semaphorLooked is set, i.e. while an object is being loaded.
		if (e.isPopupTrigger() && objekt != null && !semaphorLooked) {
			kontextmenu.erzeugeKontextmenu(objekt, "").show(textarea, e.getX(), e.getY());
		}
	}

	/**
	 * Fügt einen Menüeintrag an; das Menü wird beim ersten Eintrag angelegt.
	 *
	 * @param menueSchluessel Sprachschlüssel des Menüs
	 * @param eintragSchluessel Sprachschlüssel des Eintrags
	 * @param aktion wird beim Klick ausgeführt
	 * @return der Eintrag
	 */
	JMenuItem addMenueeintrag(final String menueSchluessel, final String eintragSchluessel, final Runnable aktion) {
		// computeIfAbsent creates, translates and attaches a menu only for the first entry with
		// this key; later entries with the same key reuse it, so the bar shows menus in the order
		// of their first entry.
		final JMenu menue = menues.computeIfAbsent(menueSchluessel, schluessel -> {
			final JMenu neu = new JMenu(i18n.getString(schluessel));
			getJMenuBar().add(neu);
			getGuiDesigner().addComponent(neu, false);
			return neu;
		});
		final JMenuItem eintrag = new JMenuItem(i18n.getString(eintragSchluessel));
		// The action runs inside the listener on the event thread; long work has to be moved to
		// another thread by the action itself.
		eintrag.addActionListener(e -> aktion.run());
		getGuiDesigner().addComponent(eintrag, false);
		menue.add(eintrag);
		return eintrag;
	}

	/**
	 * Sperrt die Auswahl, solange ein Objekt geladen wird.
	 *
	 * @param gesperrt true beim Start des Ladens, false am Ende
	 */
	public void setSemaphorLooked(final boolean gesperrt) {
		// The flag also blocks the context menu; list and category box are disabled so no new
		// selection starts during loading, while the search field stays enabled.
		semaphorLooked = gesperrt;
		namensliste.setEnabled(!gesperrt);
		kategorien.setEnabled(!gesperrt);
		setCursor(gesperrt ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
	}

	@Override
	public void springeZuObjekt(final String name) throws SQLException {
		// Forwards to the controller, which starts the loading; the window itself loads nothing.
		steuerung.springeZuObjekt(name);
	}

	@Override
	public void updateEnde() {
		steuerung.updateEnde();
	}

	/**
	 * @return Der Infobereich
	 */
	public JTextArea getTextarea() {
		return textarea;
	}

	/**
	 * Zeigt die Daten des Objekts im Infobereich.
	 *
	 * @param objektname Name, unter dem das Objekt gewählt wurde
	 * @param kategorie Kategorie des Objekts
	 * @param objekt Das Objekt
	 */
	public void zeigeObjekt(final String objektname, final ObjektKategorie kategorie, final IElrovanObjekt objekt) {
		// Stored before rendering, so context menu and note editing refer to this object even if
		// rendering fails below.
		aktuellesObjekt = objekt;
		setTitle(i18n.getString("db_hf_titel") + " - " + objektname);
		try {
			datenbankZeigeObjekt.zeigeObjekt(objektname, kategorie, objekt, "", textarea);
		} catch (SQLException | IOException e) {
			getLogger().error("Anzeige von '" + objektname + "' fehlgeschlagen", e);
			textarea.append("\n" + i18n.getString("db_f20") + "\n" + e);
		}
	}

	/**
	 * Zeigt die Daten eines Sternbilds im Infobereich.
	 *
	 * @param sternbild Das Sternbild
	 */
	public void zeigeSternbild(final Sternbild sternbild) {
		// Cleared so that neither the context menu nor note editing act on the previously shown
		// object.
		aktuellesObjekt = null;
		setTitle(i18n.getString("db_hf_titel") + " - " + sternbild.getSternbildLATBezeichnung());
		final StringBuilder text = new StringBuilder();
		text.append(i18n.getString("db_m288")).append(": ").append(sternbild.getSternbildLATBezeichnung())
				.append(" (").append(sternbild.getSternbildCode()).append(")\n");
		text.append(sternbild.getSternbildDTBezeichnung()).append(" / ").append(sternbild.getSternbildENGBezeichnung()).append('\n');
		text.append(i18n.getString("db_hf_genitiv")).append(": ").append(sternbild.getSternbildGenitiv()).append("\n\n");
		// Each range line is written only when both ends are present; right ascension is shown in
		// hours, declination in degrees.
		if (sternbild.getSternbildVonRA() != null && sternbild.getSternbildBisRA() != null) {
			text.append(i18n.getString("db_m286")).append(": ").append(i18n.toLocalisedDouble(sternbild.getSternbildVonRA()))
					.append(" - ").append(i18n.toLocalisedDouble(sternbild.getSternbildBisRA())).append(" h\n");
		}
		if (sternbild.getSternbildVonDECL() != null && sternbild.getSternbildBisDECL() != null) {
			text.append(i18n.getString("db_m287")).append(": ").append(i18n.toLocalisedDouble(sternbild.getSternbildVonDECL()))
					.append(" - ").append(i18n.toLocalisedDouble(sternbild.getSternbildBisDECL())).append(" \u00b0\n");
		}
		final List<String> objekte = sternbild.getObjekteImSternbild();
		// The objects section, heading included, appears only when the list has entries.
		if (objekte != null && !objekte.isEmpty()) {
			text.append('\n').append(i18n.getString("db_hf_objekte_im_sternbild")).append(":\n");
			for (final String objekt : objekte) {
				text.append(objekt).append('\n');
			}
		}
		textarea.setText(text.toString());
		// Moves the caret to the start so the view shows the top of the new text.
		textarea.setCaretPosition(0);
	}

	/**
	 * @return Das angezeigte Objekt, null bei einem Sternbild oder vor der ersten Anzeige
	 */
	IElrovanObjekt getAktuellesObjekt() {
		return aktuellesObjekt;
	}

	/**
	 * @return Auswahl der Kategorie
	 */
	JComboBox<String> getKategorien() {
		return kategorien;
	}

	/**
	 * @return Das Suchfeld
	 */
	JComboBoxWithSearch getSuche() {
		return suche;
	}

	/**
	 * @return Die Namen der gewählten Kategorie
	 */
	DefaultListModel<String> getNamen() {
		return namen;
	}

	/**
	 * @return Die Namensliste
	 */
	JList<String> getNamensliste() {
		return namensliste;
	}

	/**
	 * @return Die Statuszeile unter der Namensliste
	 */
	JLabel getStatuszeile() {
		return statuszeile;
	}
}
