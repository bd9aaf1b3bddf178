package de.elrovan.datenbank.menuekataloge;

import com.google.inject.Injector;

import de.elrovan.core.Check;
import de.elrovan.datenbank.KatalogService;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbank.kataloge.KatalogKategorie;
import de.elrovan.datenbank.kataloge.Katalogerkenner;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.statusfenster.StatusfensterHandler;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Bildschirmmaske für die Anzeige einer Übersicht zu den Katalogbezeichnungen
 */
public final class KatalogeControler implements KatalogdatenObserver {

	/** Logger */
	private final ILogging logging;

	/** Sprachcontainer */
	private final ISprachcontainer i18n;

	/** Dialog */
	private KatalogeUebersichtDialog aktuellerDialog;

	/** Parameter, enthält u.a. den Sprachcontainer */
	private final ParameterDto aktuellerParameter;

	/**
	 * Created in ladeKatalogeUndDaten and stopped in publishKatalogdaten. It is null before the
	 * first load.
	 */
	private StatusfensterHandler statusFenster;

	/** Katalogabkuerzung, z.B. "HD" und Beschreibung, z.B. "Henry Draper Catalogue" */
	private final Map<String, String> katalogbeschreibungen;

	/** Liste von einem Beispielnamen pro Katalog */
	private final Map<String, String> katalogbeispieleFuerAbk;

	/** Kategorie für die Kategorien-Gruppierung */
	private final Map<String, KatalogKategorie> katalogKategorien;

	/** Liste aller Hauptinfos wie z.B. Katalogbezeichnungen und Anzahlen */
	private List<List<String>> uebersichtAllerWerte;
	
	/** zählt die Zeilen mit einem Eintrag im Feld Beispiel */
	private int anzahlDerZeilenMitBeispielEintrag = 0;

	/** Service für die Katalogerkennung */
	private final Katalogerkenner katalogerkennerService;

	/** Datenbankverbinder Abstraktion */
	private final IDatenbankverbinder datenbankverbinder;

	/**
	 * Konstruktor
	 * 
	 * @param parameter
	 * @param injector
	 * @param katalogerkennerService
	 */
	public KatalogeControler(ParameterDto parameter, Injector injector, Katalogerkenner katalogerkennerService) {

		// allgemeine Variablen befüllen
		this.aktuellerParameter = parameter;
		logging = LoggingFactory.getLoggerForClass(this.getClass());
		i18n = aktuellerParameter.getSprache();

		// ggf. Listen und Maps neu initialisieren
		katalogbeschreibungen = new LinkedHashMap<>();
		// katalogbeschreibungen above keeps file order, which becomes the row order of the
		// overview.
		katalogbeispieleFuerAbk = new HashMap<>();
		katalogKategorien = new HashMap<>();

		// andere Objekte via dependency injection erhalten
		datenbankverbinder = injector.getInstance(IDatenbankverbinder.class);
		this.katalogerkennerService = katalogerkennerService;
	}

	/**
	 * Öffnet den Dialog
	 */
	public void showDialog(JFrame parent) {

		// nur einmal laden/neu generieren?
		if (aktuellerDialog != null) {
			// einfach anzeigen
			aktuellerDialog.setVisible(true);
		}
		// oder jetzt noch nicht, muss zuerst geladen werden
		else {
			// aktuellerDialog is set only when counting finishes, so a call before then starts
			// another load.
			ladeKatalogeUndDaten(parent);
		}
	}

	/**
	 * Called from the counting thread. Builds one row per abbreviation, in catalog file order.
	 */
	@Override
	public void publishKatalogdaten(KatalogdatenTo daten) {
		
		// erzeuge Daten (diese können zeitverzögert erzeugt werden)
		List<List<String>> datenSpalten = new ArrayList<>();
		Iterator<String> abkIt = new ArrayList<>(katalogbeschreibungen.keySet()).iterator();
		while (abkIt.hasNext()) {
			String abk = abkIt.next();
			datenSpalten.add(erzeugeZeile(abk, daten));
		}

		// das Fortschrittsfenster entfernen
		statusFenster.stopAnimation();
		
		// Only the first result is kept as the full row list, and search filtering always starts
		// from it.
		if (uebersichtAllerWerte == null) {
			uebersichtAllerWerte = datenSpalten;
		}
		
		// A new dialog is created per call; showDialog reuses the latest one.
		aktuellerDialog = new KatalogeUebersichtDialog();
		aktuellerDialog.zeigeKataloge(uebersichtAllerWerte, anzahlDerZeilenMitBeispielEintrag);
		
		// Suche aktivieren
		aktuellerDialog.getSearchTextField().addActionListener((e) -> filterEintraegeNachSuche(aktuellerDialog.getSearchTextField().getText()));
	}
	
	private void filterEintraegeNachSuche(String suchtext) {
		// Empty text, or text equal to the localized "db_gui92" string, shows all rows.
		if (Check.isEmpty(suchtext) || suchtext.equals(i18n.getString("db_gui92"))) {
			aktuellerDialog.zeigeKataloge(uebersichtAllerWerte, anzahlDerZeilenMitBeispielEintrag);
		}
		else {
			List<List<String>> gefiltert = new ArrayList<>();
			uebersichtAllerWerte.forEach(zeile -> {
				String abk = zeile.get(0);
				String text = zeile.get(1);
				String kategorie = zeile.get(2);
				String smallTxt = suchtext.toLowerCase();
				// Case-insensitive substring match on abbreviation, description and category. This
				// relies on the column order built in erzeugeZeile.
				if (abk.toLowerCase().contains(smallTxt) || text.toLowerCase().contains(smallTxt) || (kategorie != null && kategorie.toLowerCase().contains(smallTxt))) {
					gefiltert.add(zeile);
				}
			});

			// The count passed still refers to all rows, not to the filtered ones.
			aktuellerDialog.zeigeKataloge(gefiltert, anzahlDerZeilenMitBeispielEintrag);
		}
	}

	/**
	 * Row layout: abbreviation, description, localized category or "", example, localized count.
	 * The search depends on the first three positions.
	 */
	private List<String> erzeugeZeile(String abk, KatalogdatenTo daten) {
		
		List<String> dataFilled = new ArrayList<>();
		
		// Katalogkürzel
		dataFilled.add(abk);
		
		// Katalogbeschreibung
		dataFilled.add(katalogbeschreibungen.get(abk));
		
		// Katalogkategorie
		if (katalogKategorien.get(abk) != null) {
			dataFilled.add(i18n.getString("db_kategorie_" + katalogKategorien.get(abk).getKategorieName()));
		}
		else {
			dataFilled.add("");
		}
		
		// Beispieleintrag
		String beispiel = daten.getBeispielFuerAbk().get(abk);
		
		// Zähler für die Zeilen mit Beispieleintrag
		if (!"".equals(beispiel)) {
			// A null example (abbreviation missing from the counted data) also counts here. The
			// counter is never reset, so repeated calls keep adding.
			anzahlDerZeilenMitBeispielEintrag++;
		}
		dataFilled.add(beispiel);

		// Anzahl
		dataFilled.add(i18n.toLocalisedInt(daten.getAnzahlFuerAbk().get(abk)));
		
		return dataFilled;
	}

	/**
	 * Only reading the file and starting the thread are covered by the catch. Failures inside the
	 * counting thread are handled within the thread itself.
	 */
	private void ladeKatalogeUndDaten(JFrame parent) {
		// zeige Statusfenster
		statusFenster = new StatusfensterHandler(parent, "Kataloge laden...");
		statusFenster.startAnimation();

		try {
			// ermittle die Katalogbezeichnungen zu den Abkürzungen und den "Beispielname pro
			// Katalog" aus der Katalog-Datei
			leseKatalogdatei();

			// ermittelt die Anzahl der Ziele pro Katalog in Threads
			List<String> katalogAbkuerzungen = new ArrayList<>(katalogbeschreibungen.keySet());
			// The list is a copy because ermittle removes and reorders entries, which leaves the
			// keys of katalogbeschreibungen untouched.
			KatalogZaehlerService zaehlerService = new KatalogZaehlerService();
			
			// Führe den Thread aus. Übergebe auch mögliche Paramater, damit diese auch im
			// Thread verwendet werden können
			Runnable threadZaehlerKomponente = () -> {
				try {
					zaehlerService.ermittle(this, katalogAbkuerzungen, katalogbeispieleFuerAbk, datenbankverbinder, katalogerkennerService, statusFenster);
				} catch (RuntimeException te) {
					statusFenster.stopAnimation();
					logging.error(te);
					logging.showErrorMessageBox(null, i18n.getString("db_f9") + "\n" + te.toString(), i18n.getString("db_f4_titel"));
				}
			};

			// Starte den Parallel-Thread und verwende Lambda-Expressions
			new Thread(threadZaehlerKomponente).start();

		} catch (RuntimeException | IOException re) {
			// The counting thread has not started, so publishKatalogdaten will not stop the status
			// window.
			statusFenster.stopAnimation();
			logging.error(re);
			logging.showErrorMessageBox(null, i18n.getString("db_f9") + "\n" + re.toString(), i18n.getString("db_f4_titel"));
		}
	}

	/**
	 * Liest die Katalog-Datei ein und baut daraus die Daten
	 * 
	 * @throws IOException 
	 */
	private void leseKatalogdatei() throws IOException {

		// Katalog-Datei laden
		List<String> lines = new KatalogService().ladeKatalogDatei();
			
		// bearbeite jede Zeile
		for (String line : lines) {
			
			// Zeile teilen
			String[] spalten = line.split(",");
			
			// fülle Kataloge und Beschreibung
			katalogbeschreibungen.put(spalten[0], spalten[1]);
			
			// Katalog-Kategorie (zum Einsortieren in Gruppen)
			if (spalten.length >= 3) {
				// Lines read abbreviation,description[,category[,example]]. split drops trailing
				// empty columns, so "AB,Text,," has length 2. A line without a comma throws and
				// aborts the whole load, and descriptions cannot contain commas.
				try {
					if (Check.isFilled(spalten[2])) {
						KatalogKategorie kategorie = KatalogKategorie.parse(spalten[2]); 
						katalogKategorien.put(spalten[0], kategorie);
					}
				}
				catch(IllegalArgumentException iae) {
					// A bad category is only logged; the description and example of that line are
					// still kept.
					logging.error("zeile fehlerhaft: '" + line + "'", iae);
				}
				
				// der BeispieleName zum Katalog?
				if (spalten.length >= 4) {
					// split never yields null, so this always holds once a fourth column exists.
					if (spalten[3] != null) {
						katalogbeispieleFuerAbk.put(spalten[0], spalten[3]);
					}
				}
			}
		}
	}
}
