package de.elrovan.datenbank.menuekataloge;

import com.querydsl.sql.SQLQuery;

import de.elrovan.core.Check;
import de.elrovan.datenbank.kataloge.Katalogerkenner;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.statusfenster.StatusfensterHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ermittelt die Anzahl der Ziele für die ausgewählten Kataloge.
 */
public class KatalogZaehlerService {

	/** Logger */
	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	
	/**
	 * Counts the names table per catalog abbreviation and keeps one example name each, then hands
	 * both maps to the observer. katalogNamen is shortened and reordered in place, so it must be
	 * mutable.
	 */
	public void ermittle(KatalogdatenObserver observer, List<String> katalogNamen, Map<String, String> katalogbeispiele, IDatenbankverbinder datenbankverbinder, Katalogerkenner katalogerkenner, StatusfensterHandler statusfensterHandler) {
		ConcurrentHashMap<String, String> beispielFuerAbk = new ConcurrentHashMap<>();
		ConcurrentHashMap<String, AtomicInteger> anzahlFuerAbk = new ConcurrentHashMap<>();
		KatalogdatenTo daten = new KatalogdatenTo();
		
		// Vorbereitung
		// alle Katalognamen mit einer 0 initialisieren
		katalogNamen.forEach(abk -> {
			// Counters exist only for abbreviations present here. "Bayer", "Flamesteed", "GCVS2"
			// and "Eigenname" are incremented via get() below, so they must be among them.
			anzahlFuerAbk.put(abk, new AtomicInteger());
			// An empty string marks "no example yet". The controller counts rows whose example is
			// not "".
			beispielFuerAbk.putIfAbsent(abk, "");
		});

		// in der Liste der Katalogabk's die bayer+flamsteed+gcvs remove
		katalogNamen.remove("Bayer");
		// Flagged names are classified in their own pass below, so these three stay out of the
		// per-name loop. The spellings must match the keys used there.
		katalogNamen.remove("Flamesteed");
		katalogNamen.remove("GCVS2");

		// die häufigen Kataloge an den Anfang der Liste stellen, damit sie zuerst
		// untersucht werden
		katalogNamen.remove("HD");
		// The loop stops at the first matching catalog, so list position decides both speed and
		// which catalog wins an ambiguous name. Each add grows the list before the next index is
		// used, so the indices stay valid.
		katalogNamen.add(0, "HD");
		katalogNamen.remove("HIP");
		katalogNamen.add(1, "HIP");
		katalogNamen.remove("BD");
		katalogNamen.add(2, "BD");
		katalogNamen.remove("SAO");
		katalogNamen.add(3, "SAO");
		katalogNamen.remove("PPM");
		katalogNamen.add(4, "PPM");
		katalogNamen.remove("Gaia DR2");
		katalogNamen.add(5, "Gaia DR2");
		katalogNamen.remove("TIC");
		katalogNamen.add(6, "TIC");
		// Eigenname wird gesondert nach allen Katalogen geprüft
		katalogNamen.remove("Eigenname");
		
		// Für einige Objektarten gibt es tatsächlich nur einen Katalog, statt die langen
		// Textmuster durchsuchen zu müssen, wird das schnellere Verfahren per Flag
		// benutzt
		AtomicInteger zeilenZaehler = new AtomicInteger();
		QNamen namen = QNamen.namen1;
		List<String> bayerFlamsteedGcvsNamen = datenbankverbinder.getQueryFactory()
				.select(namen.namen)
				.from(namen)
				.where(namen.isbayerflamsteedgcvs2.isTrue())
				.fetch();
		// Runs in parallel, hence the atomic counters and concurrent maps. Any flagged name that
		// is neither Bayer nor Flamsteed counts as GCVS2 without a pattern test.
		bayerFlamsteedGcvsNamen.parallelStream().forEach(namenString -> {

			// erkenne bayer-name
			if (katalogerkenner.isBayerName(namenString)) {
				addExampleIfMissing(beispielFuerAbk, "Bayer", true, namenString);
				anzahlFuerAbk.get("Bayer").incrementAndGet();
			}
			// erkenne flamsteed-name
			else if (katalogerkenner.isFlamesteedName(namenString)) {
				addExampleIfMissing(beispielFuerAbk, "Flamesteed", true, namenString);
				anzahlFuerAbk.get("Flamesteed").incrementAndGet();
			}
			// Rest = GCVS2-Namen
			else {
				addExampleIfMissing(beispielFuerAbk, "GCVS2", true, namenString);
				anzahlFuerAbk.get("GCVS2").incrementAndGet();
			}

		});
		
		// Liste der nicht erkannten Namen, die später ausgegeben wird
		AtomicInteger unbekannteNamen = new AtomicInteger(0);
		List<String> unbekannteNamenErmittelt = Collections.synchronizedList(new ArrayList<>());

		// alle restlichen namen behandeln
		List<String> restlicheNamen = datenbankverbinder.getQueryFactory()
				.select(namen.namen)
				.from(namen)
				.where(namen.isbayerflamsteedgcvs2.isFalse())
				.fetch();
		restlicheNamen.parallelStream().forEach(namenString -> {
			boolean gefunden = false;

			// ermittle den Katalog, zu dem der Name gehört
			for (String katalogAbk : katalogNamen) {

				// durchsuche den Namen anhand des Katalogmusters, sonst anhand des Präfixes
				if (katalogerkenner.isPatternAvailable(katalogAbk)) {
					gefunden = katalogerkenner.matchCatalogPattern(katalogAbk, namenString);
				} else {
					// Without a pattern, the abbreviation must be followed by a space, '-' or '+'.
					// "XY" matches "XY 12" or "XY+4", not "XYZ 1".
					gefunden = (namenString.startsWith(katalogAbk + " ") || namenString.startsWith(katalogAbk + "-") || namenString.startsWith(katalogAbk + "+"));
				}

				// With parallel threads, any matching name can become the example, not necessarily
				// the first in query order.
				addExampleIfMissing(beispielFuerAbk, katalogAbk, gefunden, namenString);
				if (gefunden) {
					anzahlFuerAbk.get(katalogAbk).incrementAndGet();
					break;
				}
			}

			// der katalog wurde nicht erkannt?
			// Prüfung auf Eigenname macht immer Sinn
			if(!gefunden) {
				
				// Eigenname
				if (katalogerkenner.isCommonName(namenString)) {
					anzahlFuerAbk.get("Eigenname").incrementAndGet();
					if (Check.isEmpty(beispielFuerAbk.get("Eigenname"))) {
						beispielFuerAbk.put("Eigenname", namenString);
					}
				}
				else {
					// wäre eigentlich ein Katalog, der einen Eigenschaften-Flag in der Datenbank
					// besitzt. Wird aber nicht erkannt, weil ein Fehler im Eintrag der DB ist
					if (katalogerkenner.isBayerFlamsteedGcvs2(namenString)) {
						logger.warn("object '" + namenString + "' is a bayer/flamsteed/gcvs2 but is not flagged in DB");
					}
					// unbekannter Name
					else {
						unbekannteNamenErmittelt.add(namenString);
					}
					// Counts both unflagged Bayer/Flamsteed/GCVS2 names and unknown ones, though
					// only unknown names are listed.
					unbekannteNamen.incrementAndGet();
				}
			}
			
			// Example: with 900 remaining and 100 flagged names, after 450 names the value is
			// 450*100.0/1000 = 45. With no names the lambda never runs, so nothing divides by
			// zero.
			int fortschritt = (int) ((zeilenZaehler.addAndGet(1) * 100.0) / (restlicheNamen.size() + bayerFlamsteedGcvsNamen.size()) );
			if (statusfensterHandler.getProgress() != fortschritt) {
				statusfensterHandler.setProgress(fortschritt);
			}
		});

		// Info
		Collections.sort(unbekannteNamenErmittelt);
		for (String name : unbekannteNamenErmittelt) {
			logger.debug("unbekannte objektbezeichnung konnte keinem katalog zugeordnet werden und ist auch kein eigenenname: " + name);
		}
		logger.info("number of not recognized object names that will be ignored: " + unbekannteNamen.get());
		
		// Daten an den Observer übergeben
		daten.getBeispielFuerAbk().putAll(beispielFuerAbk);
		anzahlFuerAbk.forEach((abk, anzahl) -> {
			daten.getAnzahlFuerAbk().put(abk, anzahl.get());
		});
		
		// The observer is called on the thread that runs this method.
		observer.publishKatalogdaten(daten);
	}
	
	/**
	 * Stores the name only if the flag is set and no filled example exists. The check and the put
	 * are not atomic, so concurrent callers may overwrite each other.
	 */
	private void addExampleIfMissing(ConcurrentHashMap<String, String> map, String key, boolean value, String string) {
		if (!Check.isFilled(map.get(key)) && value) {
			map.put(key, string);
		}
	}
}
