/*
 * Builds and runs the star-chart window. On construction it loads short labels and all objects up
 * to the preset limiting magnitude into a Sternkartenobjekt, then builds the Swing dialog. The
 * toolbar controls (range box, magnitude spinner, search, exoplanet box, settings) change the
 * shared Konfiguration and trigger a repaint. Each paint recomputes every object's pixel position,
 * and the click listener reuses those positions. Objects are reloaded only when the limit rises
 * above what has been loaded, and the planet set is fetched once, on first use.
 */
package de.elrovan.sternkarte.impl;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.KoordinatenFormat;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.impl.Sternbild;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sternkarte.api.ISternkarte;
import de.elrovan.sternkarte.dao.SternkartenSucheRepository;
import de.elrovan.sternkarte.dao.spi.DecimalCoordinate;
import de.elrovan.sternkarte.dao.spi.IExoplanetenRepository;
import de.elrovan.sternkarte.dao.spi.ISternkartenRepository;
import de.elrovan.sternkarte.impl.Sternkartenobjekt.Eintrag;
import de.elrovan.sternkarte.impl.gui.info.ClickOnObjectMouseListener;
import de.elrovan.sternkarte.impl.gui.settingdialog.SternkartenEinstellungen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Die Sternkarte: lädt die Objekte aus der Datenbank und zeichnet den gewählten Ausschnitt des
 * Himmels (ganzer Himmel, ein Sternbild oder die Umgebung eines gesuchten Objektes) bis zur
 * eingestellten Grenzhelligkeit. Ein Klick auf ein Objekt zeigt seine Daten.
 */
public final class Sternkartenlader implements ISternkarte {

	/** untere Grenze der scheinbaren Helligkeit beim Laden (Dunkelnebel lädt das Repository extra). */
	private static final double HELLIGKEIT_VON = -30;

	/** größte einstellbare Grenzhelligkeit. */
	private static final double HELLIGKEIT_MAX = 20;

	/** so viele Namen schlägt die Suche höchstens vor. */
	private static final int MAX_TREFFER = 50;

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	private final ISternkartenRepository repository;
	private final IExoplanetenRepository exoplanetenRepository;
	private final ISprachcontainer i18n;
	private final SternkartenSucheRepository suchenRepository;

	/**
	 * Shared with the click listener, which has to project with the same window as the painting.
	 */
	private final Konfiguration konfiguration = new Konfiguration();
	/**
	 * Filled by ladeObjekte, which clears and refills it but never replaces it, so the click
	 * listener's reference stays valid.
	 */
	private final Sternkartenobjekt sternkartenobjekt = new Sternkartenobjekt();

	/** griechische Bayer-, Flamsteed- oder GCVS2-Kurznamen je Datenid, als Beschriftung. */
	private final Map<Integer, String> kurznamen;

	/** Sterne mit Planeten, gelesen beim ersten Einschalten der Markierung. */
	private Set<Integer> sterneMitPlaneten;

	/** bis zu dieser Helligkeit sind die Objekte geladen. */
	private double geladeneMagnitude;

	/** Koordinate des zuletzt angesprungenen Objektes, null wenn keines markiert ist. */
	private DecimalCoordinate markierung;

	private final Fenster fenster;

	/**
	 * Konstruktor: lädt die Objekte bis zur voreingestellten Grenzhelligkeit und baut das Fenster.
	 *
	 * @param repository Zugriff auf die Objekte der Sternkarte
	 * @param exoplanetenRepository Zugriff auf die Sterne mit Planeten
	 * @param i18n Sprachcontainer
	 * @param koordinatenFormat Format der Koordinaten in der Objektinformation
	 * @param objektname wenn nicht null, wird das Objekt angesprungen
	 * @param suchenRepository Namenssuche
	 * @throws SQLException wenn die Sternbilder nicht gelesen werden können
	 */
	public Sternkartenlader(ISternkartenRepository repository, IExoplanetenRepository exoplanetenRepository,
			ISprachcontainer i18n, KoordinatenFormat koordinatenFormat, String objektname,
			SternkartenSucheRepository suchenRepository) throws SQLException {
		this.repository = repository;
		this.exoplanetenRepository = exoplanetenRepository;
		this.i18n = i18n;
		this.suchenRepository = suchenRepository;
		// The order matters: labels and objects are loaded before the window is built. The window
		// must exist before gotoObject, because gotoObject sets the spinner and repaints.
		this.kurznamen = repository.loadBayerFlamsteedGcvs2Names();
		ladeObjekte(konfiguration.getAktuelleMagnitude());
		fenster = new Fenster(repository.getSternbilderNamen(repository.getSternbildsprache()), koordinatenFormat);
		if (objektname != null) {
			gotoObject(objektname);
		}
	}

	@Override
	public void show() {
		fenster.showDialog();
	}

	@Override
	public void gotoObject(String objektname) {
		try {
			IElrovanObjekt objekt = repository.readCoordsShOnly(objektname);
			// An object that is not found or has no coordinates only produces a message; the view
			// stays as it was.
			if (objekt == null || objekt.isKoordinatenUnbekannt()) {
				JOptionPane.showMessageDialog(fenster, objektname + " " + i18n.getString("db_f19"));
				return;
			}
			// ein lichtschwaches Objekt wird durch Anheben der Grenzhelligkeit sichtbar
			if (!objekt.isScheinbareHelligkeitUnbekannt()
					&& objekt.getScheinbareHelligkeit() > konfiguration.getAktuelleMagnitude()) {
				// Rounded up to a whole magnitude and capped at the spinner maximum, so mag 8.3
				// sets 9. Setting the value fires the spinner's change listener, which runs
				// setzeMagnitude and reloads if needed.
				fenster.helligkeit.setValue(Math.min(HELLIGKEIT_MAX, Math.ceil(objekt.getScheinbareHelligkeit())));
			}
			// Centring happens after the magnitude change. The cross marker stays until another
			// range is chosen.
			konfiguration.zentriereAuf(objekt.getRA(), objekt.getDECL());
			markierung = new DecimalCoordinate(objekt.getRA(), objekt.getDECL());
			fenster.zeichenflaeche.repaint();
		} catch (SQLException e) {
			// A database error is only logged; the user sees no message.
			logger.error("gotoObject(" + objektname + ")", e);
		}
	}

	/**
	 * Lädt die Objekte bis zur Helligkeit neu, wenn sie über die geladene hinausgeht, und zeichnet
	 * neu.
	 */
	private void setzeMagnitude(double magnitude) {
		konfiguration.setAktuelleMagnitude(magnitude);
		// Lowering the limit never reloads, because the loaded objects already cover it and
		// painting filters by magnitude. Loaded to 9 and set to 7 means no query; set to 10 means
		// a reload up to 10.
		if (magnitude > geladeneMagnitude) {
			ladeObjekte(magnitude);
		}
		fenster.zeichenflaeche.repaint();
	}

	private void ladeObjekte(double magnitude) {
		// Cleared first, so a reload replaces the entries instead of adding to them.
		sternkartenobjekt.leeren();
		if (!repository.getSternkarte(HELLIGKEIT_VON, magnitude, sternkartenobjekt)) {
			logger.warn("Sternkarte bis " + magnitude + " mag nicht vollständig geladen");
		}
		// Recorded even after an incomplete load, so raising the limit to the same value does not
		// load again.
		geladeneMagnitude = magnitude;
	}

	/**
	 * Zeigt ein Sternbild oder, für den ersten Eintrag, den ganzen Himmel.
	 */
	private void waehleBereich(int index, String sternbildname) {
		// Any range change drops the search marker.
		markierung = null;
		// Index 0 is the whole-sky entry that Fenster adds first; −1 (no selection) is treated the
		// same way.
		if (index <= 0) {
			konfiguration.setzeGanzenHimmel();
		} else {
			try {
				Sternbild sternbild = new Sternbild();
				// For an unknown constellation the window stays unchanged, but the chart is still
				// repainted without the marker.
				if (repository.getSternbildDatenMinimal(sternbild, sternbildname)) {
					konfiguration.setzeBereich(sternbild.getSternbildVonRA(), sternbild.getSternbildBisRA(),
							sternbild.getSternbildVonDECL(), sternbild.getSternbildBisDECL());
				}
			} catch (SQLException e) {
				logger.error("waehleBereich(" + sternbildname + ")", e);
			}
		}
		fenster.zeichenflaeche.repaint();
	}

	/**
	 * Sucht Objekte, deren Name mit dem Text beginnt, und springt zum gewählten.
	 */
	private void suche(String text) {
		// Blank input does nothing and sends no query.
		String suchtext = text.trim();
		if (suchtext.isEmpty()) {
			return;
		}
		List<String> treffer = suchenRepository.sucheNamen(suchtext, MAX_TREFFER);
		// The choice goes in this order: an exact match ignoring case, otherwise the only hit,
		// otherwise the user picks from up to MAX_TREFFER names in a dialog. Cancelling the dialog
		// ends silently, and no hits at all gives a not-found message.
		String gewaehlt = treffer.stream().filter(suchtext::equalsIgnoreCase).findFirst().orElse(null);
		if (gewaehlt == null && treffer.size() == 1) {
			gewaehlt = treffer.get(0);
		} else if (gewaehlt == null && treffer.size() > 1) {
			Object auswahl = JOptionPane.showInputDialog(fenster, i18n.getString("sim_m120"),
					i18n.getString("sim_m120_titel"), JOptionPane.QUESTION_MESSAGE, null, treffer.toArray(), treffer.get(0));
			if (auswahl == null) {
				return;
			}
			gewaehlt = auswahl.toString();
		}
		if (gewaehlt == null) {
			JOptionPane.showMessageDialog(fenster, suchtext + " " + i18n.getString("db_f19"));
		} else {
			gotoObject(gewaehlt);
		}
	}

	private Set<Integer> getSterneMitPlaneten() {
		// Fetched lazily and only once; changes in the database are not picked up while this
		// instance lives.
		if (sterneMitPlaneten == null) {
			sterneMitPlaneten = exoplanetenRepository.getDatenIdsMitPlaneten();
		}
		return sterneMitPlaneten;
	}

	/**
	 * Das Fenster der Sternkarte.
	 */
	private final class Fenster extends Basisdialog {

		private final Zeichenflaeche zeichenflaeche = new Zeichenflaeche();

		/**
		 * Runs from −2 to 20 in steps of 0.5 and starts at the configured limit; its change
		 * listener drives setzeMagnitude.
		 */
		private final JSpinner helligkeit = new JSpinner(
				new SpinnerNumberModel(konfiguration.getAktuelleMagnitude(), -2.0, HELLIGKEIT_MAX, 0.5));

		private Fenster(List<String> sternbilder, KoordinatenFormat koordinatenFormat) {
			super(BasisdialogId.STERNKARTE_HAUPTFENSTER);
			setTitle(i18n.getString("sim_gui67"));
			// Closing only hides the dialog, so show() can reopen it with the loaded objects and
			// current settings.
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			setLayout(new BorderLayout());

			JComboBox<String> bereich = new JComboBox<>();
			bereich.addItem(i18n.getString("stk_gui1"));
			sternbilder.forEach(bereich::addItem);
			// Passes both index and text, because index 0 is the whole-sky entry and not a
			// constellation.
			bereich.addActionListener(_ -> waehleBereich(bereich.getSelectedIndex(), (String) bereich.getSelectedItem()));

			helligkeit.addChangeListener(_ -> setzeMagnitude(((Number) helligkeit.getValue()).doubleValue()));

			JTextField suchfeld = new JTextField(15);
			JButton suchen = new JButton(i18n.getString("stk_gui3"));
			// Pressing Enter in the field and clicking the button run the same search.
			suchfeld.addActionListener(_ -> suche(suchfeld.getText()));
			suchen.addActionListener(_ -> suche(suchfeld.getText()));

			JCheckBox planeten = new JCheckBox(i18n.getString("stk_gui7"));
			planeten.addActionListener(_ -> {
				// Only the flag is set here; the planet set is fetched on the first paint with the
				// flag switched on.
				konfiguration.setExoplanetenMarkieren(planeten.isSelected());
				zeichenflaeche.repaint();
			});

			JButton einstellungen = new JButton(i18n.getString("stk_gui4"));
			einstellungen.addActionListener(_ -> {
				// Repaints only when the settings dialog reports a change.
				if (new SternkartenEinstellungen(i18n).zeige(this, konfiguration)) {
					zeichenflaeche.repaint();
				}
			});

			JToolBar leiste = new JToolBar();
			leiste.setFloatable(false);
			leiste.add(bereich);
			leiste.addSeparator();
			leiste.add(new JLabel(i18n.getString("stk_gui2") + " "));
			leiste.add(helligkeit);
			leiste.addSeparator();
			leiste.add(suchfeld);
			leiste.add(suchen);
			leiste.addSeparator();
			leiste.add(planeten);
			leiste.add(einstellungen);
			add(leiste, BorderLayout.NORTH);

			// The listener gets the same Sternkartenobjekt and Konfiguration, so it can match a
			// click against the pixel positions of the last paint.
			zeichenflaeche.addMouseListener(new ClickOnObjectMouseListener(sternkartenobjekt, konfiguration, i18n,
					repository, koordinatenFormat));
			add(zeichenflaeche, BorderLayout.CENTER);
			// Aims for 1200 × 800 pixels, shrunk to the desktop size where that is smaller.
			resizeToCenter(Math.min(1200, getMaxDesktopWidth()), Math.min(800, getMaxDesktopHeight()));
		}
	}

	/**
	 * Zeichnet die Objekte der angezeigten Kategorien in ihrer Reihenfolge.
	 */
	private final class Zeichenflaeche extends JPanel {

		private Zeichenflaeche() {
			setBackground(Color.BLACK);
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int breite = getWidth();
			int hoehe = getHeight();
			// die Pixel gelten auch für den Klick auf ein Objekt
			sternkartenobjekt.berechnePixel(konfiguration, breite, hoehe);
			// With the whole sky on an 800-pixel-high panel this is 800 / 180 ≈ 4.4.
			double pixelProGrad = konfiguration.getPixelProGrad(hoehe);
			// An empty set avoids the planet query while marking is off.
			Set<Integer> planeten = konfiguration.isExoplanetenMarkieren() ? getSterneMitPlaneten() : Set.of();
			List<Eintrag> eintraege = sternkartenobjekt.getEintraege();
			// The outer loop over categories sets the paint order, so a later category paints over
			// an earlier one; the entry list is scanned once per category. Entries with a negative
			// raPixel, and those fainter than the limit, are skipped.
			for (String kategorie : konfiguration.getAngezeigteKategorien()) {
				for (Eintrag eintrag : eintraege) {
					if (eintrag.kategorie.equals(kategorie) && eintrag.raPixel >= 0
							&& eintrag.mag <= konfiguration.getAktuelleMagnitude()) {
						zeichne(g2, eintrag, pixelProGrad, planeten.contains(eintrag.datenId));
					}
				}
			}
			if (markierung != null) {
				// The marker is projected on every paint, so it follows window changes and
				// disappears when its point leaves the window.
				Point p = konfiguration.projiziere(markierung.ra(), markierung.decl(), breite, hoehe);
				if (p != null) {
					g2.setColor(Color.RED);
					// The four arms run from 5 to 15 pixels off centre, leaving a gap so the
					// object itself stays visible.
					g2.drawLine(p.x - 15, p.y, p.x - 5, p.y);
					g2.drawLine(p.x + 5, p.y, p.x + 15, p.y);
					g2.drawLine(p.x, p.y - 15, p.x, p.y - 5);
					g2.drawLine(p.x, p.y + 5, p.x, p.y + 15);
				}
			}
		}

		private void zeichne(Graphics2D g2, Eintrag eintrag, double pixelProGrad, boolean mitPlaneten) {
			int x = eintrag.raPixel;
			int y = eintrag.declPixel;
			// Ausdehnung flächiger Objekte aus dem Durchmesser in Bogenminuten, mindestens 6 Pixel
			int groesse = (int) Math.max(6, Math.round(eintrag.durchmesser / 60 * pixelProGrad));
			// Size example: 30 arcminutes at 20 pixels per degree gives 0.5 · 20 = 10 pixels; on
			// the whole sky at 4.4 pixels per degree it gives 2, which is raised to the 6-pixel
			// minimum. Galaxies and nebulae are drawn as a flat ellipse, half as high as wide but
			// at least 3 pixels high.
			if (ObjektKategorie.GALAXIE_NEBEL.getKategorienName().equals(eintrag.kategorie)) {
				g2.setColor(new Color(255, 140, 160));
				g2.drawOval(x - groesse / 2, y - groesse / 4, groesse, Math.max(3, groesse / 2));
			} else if (ObjektKategorie.STERNHAUFEN.getKategorienName().equals(eintrag.kategorie)
					|| ObjektKategorie.GALAXIENHAUFEN.getKategorienName().equals(eintrag.kategorie)) {
				g2.setColor(Color.YELLOW);
				g2.drawOval(x - groesse / 2, y - groesse / 2, groesse, groesse);
			} else if (ObjektKategorie.SONSTIGES.getKategorienName().equals(eintrag.kategorie)) {
				g2.setColor(Color.GREEN);
				g2.drawRect(x - groesse / 2, y - groesse / 2, groesse, groesse);
			} else {
				// Sterne und alle übrigen Objekte als Punkt: je heller, desto größer
				int d = (int) Math.max(2, Math.min(14, Math.round(konfiguration.getAktuelleMagnitude() - eintrag.mag) * 2 + 2));
				// The dot grows by 2 pixels per magnitude brighter than the limit and stays
				// between 2 and 14 pixels. With limit 6, mag 1 gives 12, mag 6 gives 2, and mag
				// −1.5 gives 18, capped at 14.
				g2.setColor(farbe(eintrag.sptyp));
				g2.fillOval(x - d / 2, y - d / 2, d, d);
				// Labels come from the map loaded in the constructor; objects without an entry
				// stay unlabelled.
				String kurzname = kurznamen.get(eintrag.datenId);
				if (kurzname != null) {
					g2.setColor(Color.LIGHT_GRAY);
					g2.drawString(kurzname, x + d / 2 + 2, y - 2);
				}
				if (mitPlaneten) {
					g2.setColor(Color.CYAN);
					// A ring drawn 4 pixels outside the dot marks a star that has planets.
					g2.drawOval(x - d / 2 - 4, y - d / 2 - 4, d + 8, d + 8);
				}
			}
		}

		/**
		 * @return Farbe des Sterns nach der Spektralklasse (erster Buchstabe des Spektraltyps)
		 */
		private Color farbe(String sptyp) {
			if (sptyp == null || sptyp.isEmpty()) {
				return Color.WHITE;
			}
			// Only the first character counts, upper-cased, so "k5" and "K5III" get the same
			// colour. Other letters, and empty or null types, are drawn white.
			return switch (Character.toUpperCase(sptyp.charAt(0))) {
				case 'O' -> new Color(155, 176, 255);
				case 'B' -> new Color(170, 191, 255);
				case 'A' -> new Color(202, 215, 255);
				case 'F' -> new Color(248, 247, 255);
				case 'G' -> new Color(255, 244, 234);
				case 'K' -> new Color(255, 210, 161);
				case 'M' -> new Color(255, 204, 111);
				default -> Color.WHITE;
			};
		}
	}
}
