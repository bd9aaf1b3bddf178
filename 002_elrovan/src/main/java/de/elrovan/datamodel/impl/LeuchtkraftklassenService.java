package de.elrovan.datamodel.impl;

import com.google.inject.Inject;

import de.elrovan.datamodel.api.ILeuchtkraftklassenDao;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *	Diese Klasse schätzt ("lernt") Leuchtkraftklassen von gegebenen absoluten
 *	Helligkeiten für bekannte Objekte. Anhand der Werte lernt es die
 *	Leuchtkraftklassen von Sternen, von denen keine bekannt ist.
 */
public final class LeuchtkraftklassenService implements ILeuchtkraftklassenService {
	private final ILogging logging;
	private final static int MAX_SPTYP_INDEX = 80;
	/**
	 * Indexed by spectral index 0..79 and luminosity class 0..7 (Ia to VII). Slot 0 holds the
	 * largest and slot 1 the smallest learned brightness, and -100 in both marks an empty range.
	 */
	private final Double[][][] wertebereicheLernen = new Double[MAX_SPTYP_INDEX][8][2];
	private Double[][][] sterne;
	/**
	 * Length of every bucket in sterne: the largest per-class star count, so all stars of one
	 * class fit in a single bucket.
	 */
	private int arrayMaxLaenge;

	private final boolean debug = false;

	private final ILeuchtkraftklassenDao dao;

	/**
	 * Konstruktor.
	 */
	@Inject
	public LeuchtkraftklassenService(final ILeuchtkraftklassenDao dao) {
		// instanz verfügbar machen
		this.dao = dao;

		this.logging = LoggingFactory.getLoggerForClass(getClass());
	}

	@Override
	public String predictLk(final String spektraltyp, final double helligkeit) {
		// A brightness of -100 or below counts as missing, which also keeps it from matching an
		// empty -100 range. Null, empty and unknown spectral types give null, not "unbekannt".
		if (helligkeit <= -100 || spektraltyp == null || spektraltyp.isEmpty()
				|| "unbekannt".equals(spektraltyp) || "unknown".equals(spektraltyp)) {
			return null;
		}
		// Learning runs on every call, reloading all rows and rebuilding sterne and the ranges.
		lerneLK();
		return klassifiziereStern(spektraltyp, helligkeit);
	}

	/**
	 *	Klassifiziert Sterne ohne angegebene Leuchtkraftklasse anhand ihres
	 *	Spektraltyps und ihrer absoluten oder scheinbaren Helligkeit. Als Wert
	 *	wird ein String zurückgegeben, in dem die Leuchtkraftklasse des Sterns
	 *	abgespeichert ist. Vorraussetzung: Das Array "sterne" wurde bereits
	 *	erzeugt.
	 *
	 *	@param spektraltyp Spektraltyp des Sterns als String
	 *	@param helligkeit Absolute bzw. scheinbare Helligkeit des Sterns
	 */
	private String klassifiziereStern(final String spektraltyp, final double helligkeit) {
		// Spektraltyp als Integer, beginnend bei 0 für spektraltyp O
		int sptypAsInt = getSptypAsInt(spektraltyp);
		// Ist helligkeit ein Wert für die absolute Helligkeit oder für die
		// scheinbare Helligkeit?
		boolean ablesenAusWertebereich = true;
		// Leuchtkraftklasse(n), die in Frage kommen
		List<Integer> kandidatenlk = new ArrayList<Integer>();

		// Für verschiedene leuchtkraften bzw. sternenklassen zu helligkeit
		if (ablesenAusWertebereich) {
			for (int i = 0; i < 8; i++) {
				// A class is a candidate only if its learned range contains the brightness.
				if (helligkeit <= wertebereicheLernen[sptypAsInt][i][0]
						&& helligkeit >= wertebereicheLernen[sptypAsInt][i][1]) {
					kandidatenlk.add(Integer.valueOf(i));
				}
			}
		} else {
			for (int i = 0; i < 8; i++) {
				kandidatenlk.add(Integer.valueOf(i));
			}
		}

		// When no range matches, the nearest-neighbour search decides.
		if (kandidatenlk.isEmpty()) {
			return getLKfuerIndex(klassifiziereUnbekannt(helligkeit, sptypAsInt));
		} else {
			double minEntfernung = 100;
			int bisherKleinsteEntfernung = -1;
			// With several candidates, the one with the nearest single known star wins. A distance
			// of 100 or more, as for an empty bucket, never wins.
			if (kandidatenlk.size() > 1) {
				for (int i = 0; i < kandidatenlk.size(); i++) {
					// Abstand zwischen dem zu untersuchenden Wert und allen
					// Werten, die es bisher gibt
					double abstand = getEntfernung(helligkeit, kandidatenlk
							.get(i).intValue(), sptypAsInt);
					if (abstand < minEntfernung) {
						minEntfernung = abstand;
						bisherKleinsteEntfernung = kandidatenlk.get(i)
								.intValue();
					}
				}
			} else {
				bisherKleinsteEntfernung = kandidatenlk.getFirst().intValue();
			}

			if (bisherKleinsteEntfernung > -1) {
				return getLKfuerIndex(bisherKleinsteEntfernung);
			} else {
				return getLKfuerIndex(klassifiziereUnbekannt(helligkeit, sptypAsInt));
			}
		}
	}

	/**
	 *	Klassifiziert einen Stern anhand des Abstandes zu Sternen, die in der
	 *	selben leuchtkraft- und spektralklasse wie der Stern liegen. Sind nicht
	 *	genug Informationen dazu vorhanden, werden Sterne aus ähnlichen
	 *	Spektralklassen hinzugezogen.
	 */
	private int klassifiziereUnbekannt(final double helligkeit, final int sptypAsInt) {
		double minEntfernung = 100;
		int bisherKleinsteEntfernung = -1;

		for (int i = 0; i < 8; i++) {
			// Abstand zwischen dem zu untersuchenden Wert und allen Werten, die
			// es bisher gibt
			double abstand = getEntfernung(helligkeit, i, sptypAsInt);
			// First pass: the nearest known star of the same spectral index, accepted only within
			// 4.0 magnitudes.
			if (abstand < minEntfernung && abstand < 4.0) { // kleinster
				// Abstand bis
				// jetzt
				minEntfernung = abstand;
				bisherKleinsteEntfernung = i;
			}
		}

		if (bisherKleinsteEntfernung > -1) {
			return bisherKleinsteEntfernung;
		} else {
			minEntfernung = 100;
			bisherKleinsteEntfernung = -1;
			// für verschiedene leuchtkraften bzw. sternenklassen zu helligkeit

			double versatz = 0;
			// Second pass searches up to 30 spectral indices either side, staying within 0..69,
			// and shifts the brightness by j / versatz per index step. Example: class V (i = 5)
			// has versatz 2.0, so j = 4 compares brightness + 2.0 against spectral index + 4.
			for (int i = 0; i < 8; i++) {
				// Teiler, mit dem die Helligkeit je Schritt im Spektraltyp verschoben wird
				if (i < 4) {
					versatz = 10.0;
				} else if (i == 4 || i == 7) {
					versatz = 4.0;
				} else if (i == 5 || i == 6) {
					versatz = 2.0;
				} else {
					versatz = -1.0;
				}
				for (int j = -30; j < 31; j++) {
					if (j != 0 && sptypAsInt + j >= 0 && sptypAsInt + j <= 69 && getEntfernung(helligkeit + j / versatz, i, sptypAsInt + j) < minEntfernung) {
						minEntfernung = getEntfernung(
								helligkeit + j / versatz, i, sptypAsInt + j);
						bisherKleinsteEntfernung = i;
					}
				}
			}
			// Stays -1 when no star was found at all, which getLKfuerIndex turns into "unbekannt".
			return bisherKleinsteEntfernung;
		}
	}

	/**
	 *	Diese Methode prüft die Eingangsdaten auf Korrektheit/Vollstädigkeit und
	 *	lernt anhand der vorhandenen Daten für Spektraltyp und absolute Helligkeit
	 *	welcher Leuchtkraftklasse sie angehören. Zusätzlich wird zwischen den
	 *	Phasen des Lernens und der Klassifizierung ein dreidimensionales Array
	 *	("sterne") mit den absoluten Helligkeiten der Sterne gefüllt, die ihrer
	 *	Leuchtkraftklasse zugeordnet werden konnten.
	 */
	private boolean lerneLK() {
		// Anzahl der Leuchtkraftklassen im Eingangsdatensatz
		int IaCounter = 0;
		int IbCounter = 0;
		int IICounter = 0;
		int IIICounter = 0;
		int IVCounter = 0;
		int VCounter = 0;
		int VICounter = 0;
		int VIICounter = 0;

		// Anzahl der Sternenklassen im Eingangsdatensatz
		int OCounter = 0;
		int BCounter = 0;
		int ACounter = 0;
		int FCounter = 0;
		int GCounter = 0;
		int KCounter = 0;
		int MCounter = 0;

		// Anzahl der Sterne im Eingangsdatensatz
		int sterneCounter = 0;

		// Each row holds brightness, spectral type and luminosity class. Rows with a null
		// brightness are skipped in both passes, and for all other rows the remaining two fields
		// must be non-null.
		String[][] daten = dao.findAbsHelligkeitSpTypLk();

		// Sterne durchgehen
		for (String[] zeile : daten) {
			// und wenn absHelligkeit nicht null ist
			if (zeile[0] != null) {

				// Zählt die Leuchtkraftklassen im eingelesenen Datenbestand
				// durch
				if (zeile[2].equals("Ia")) {
					IaCounter++;
				} else if (zeile[2].equals("Ib")) {
					IbCounter++;
				} else if (zeile[2].equals("II")) {
					IICounter++;
				} else if (zeile[2].equals("III")) {
					IIICounter++;
				} else if (zeile[2].equals("IV")) {
					IVCounter++;
				} else if (zeile[2].equals("V")) {
					VCounter++;
				} else if (zeile[2].equals("VI")) {
					VICounter++;
				} else if (zeile[2].equals("VII")) {
					VIICounter++;
				}

				// Zählt die Sternenklassen im eingelesenen Datenbestand durch
				if (zeile[1].startsWith("O")) {
					OCounter++;
				} else if (zeile[1].startsWith("B")) {
					BCounter++;
				} else if (zeile[1].startsWith("A")) {
					ACounter++;
				} else if (zeile[1].startsWith("F")) {
					FCounter++;
				} else if (zeile[1].startsWith("G")) {
					GCounter++;
				} else if (zeile[1].startsWith("K")) {
					KCounter++;
				} else if (zeile[1].startsWith("M")) {
					MCounter++;
				}
				// Rows with an unrecognised class or spectral letter still count here.
				sterneCounter++;
			}
		}

		// Warnen, wenn die Anzahl der eingelesenen Sterne sehr niedrig ist
		if (sterneCounter < 1200) {
			logging.warn("Im Lern-Datensatz sind nur "
					+ sterneCounter
					+ " Sterne enthalten. Auf Grund der geringen Anzahl können viele Sterne\n"
					+ "nicht richtig oder gar nicht ihrer LK zugeordnet werden. Der Vorgang wird aber trotzdem fortgesetzt.");
		}

		// Anzahl der Einträge für die einzelnen Klassen sortieren und auswählen
		// der grössten Lk
		List<Integer> tempList = new ArrayList<Integer>();
		tempList.add(Integer.valueOf(IaCounter));
		tempList.add(Integer.valueOf(IbCounter));
		tempList.add(Integer.valueOf(IICounter));
		tempList.add(Integer.valueOf(IIICounter));
		tempList.add(Integer.valueOf(IVCounter));
		tempList.add(Integer.valueOf(VCounter));
		tempList.add(Integer.valueOf(VICounter));
		tempList.add(Integer.valueOf(VIICounter));
		// The sort is ascending, so the last element is the largest class count.
		Collections.sort(tempList);
		arrayMaxLaenge = tempList.getLast().intValue();

		/**
		 * Array, welches für jeden Spektraltyp und jede Leuchtkraftklasse die
		 * absoluten Helligkeiten der Sterne festhält
		 */
		sterne = new Double[MAX_SPTYP_INDEX][8][arrayMaxLaenge];

		// Die Helligkeitswertebereich für jede Leuchtkraftklasse und Spektraltyp
		// auf -100 setzen
		for (int i = 0; i < MAX_SPTYP_INDEX; i++) {
			// Reset on every run so ranges from an earlier call do not survive.
			for (int j = 0; j < 8; j++) {
				wertebereicheLernen[i][j][0] = Double.valueOf(-100.0);
				wertebereicheLernen[i][j][1] = Double.valueOf(-100.0);
			}
		}

		// Sterne durchgehen
		for (String[] zeile : daten) {
			// und wenn absHelligkeit nicht null ist
			if (zeile[0] != null) {
				double helligkeit = Double.parseDouble(zeile[0]);
				int spektralklasse = getSptypAsInt(zeile[1]);

				if (zeile[2].equals("Ia")) {
					// The class counters now count down from their first-pass totals, filling each
					// class bucket from its top index to 0. Both passes must apply the same row
					// filter, or the index leaves the bucket.
					IaCounter--;
					sterne[spektralklasse][0][IaCounter] = Double
							.valueOf(helligkeit);
					speichereWertebereich(spektralklasse, 0, helligkeit);
				} else if (zeile[2].equals("Ib")) {
					IbCounter--;
					sterne[spektralklasse][1][IbCounter] = Double
							.valueOf(helligkeit);
					speichereWertebereich(spektralklasse, 1, helligkeit);
				} else if (zeile[2].equals("II")) {
					IICounter--;
					sterne[spektralklasse][2][IICounter] = Double
							.valueOf(helligkeit);
					speichereWertebereich(spektralklasse, 2, helligkeit);
				} else if (zeile[2].equals("III")) {
					IIICounter--;
					sterne[spektralklasse][3][IIICounter] = Double
							.valueOf(helligkeit);
					speichereWertebereich(spektralklasse, 3, helligkeit);
				} else if (zeile[2].equals("IV")) {
					IVCounter--;
					sterne[spektralklasse][4][IVCounter] = Double
							.valueOf(helligkeit);
					speichereWertebereich(spektralklasse, 4, helligkeit);
				} else if (zeile[2].equals("V")) {
					VCounter--;
					sterne[spektralklasse][5][VCounter] = Double
							.valueOf(helligkeit);
					speichereWertebereich(spektralklasse, 5, helligkeit);
				} else if (zeile[2].equals("VI")) {
					VICounter--;
					sterne[spektralklasse][6][VICounter] = Double
							.valueOf(helligkeit);
					speichereWertebereich(spektralklasse, 6, helligkeit);
				} else if (zeile[2].equals("VII")) {
					VIICounter--;
					sterne[spektralklasse][7][VIICounter] = Double
							.valueOf(helligkeit);
					speichereWertebereich(spektralklasse, 7, helligkeit);
				} else {
					// Stars with an unrecognised class are counted in the first pass but never
					// stored.
					logging.warn("lk "+ zeile[2]+ " nicht erkannt!");
				}
			}
		}

		return true;
	}

	/**
	 *	Wandelt einen Spektraltyp vom Format <Haupttyp><Unterklasse> in einen Integer um
	 *	<Haupttyp> ist ein Zeichen und steht für einen Buchstaben innerhalb des Spektraltyps
	 *	<Unterklasse> ist eine Zahl innerhalb eines Hauptspektraltyp
	 *
	 *	@param String s
	 *	@return int
	 */
	private int getSptypAsInt(final String s) {
		// The index is the letter base plus the integer part of the subtype. Example: "G2.5" gives
		// 40 + 2 = 42, and "D" and "W" types always give 0. If the subtype does not parse, as for
		// a bare "K", the error is logged and the base alone (50) is used. The result indexes
		// arrays of length 80.
		if (s.startsWith("D") || s.startsWith("W")) {
			return 0;
		} else {
			int spektralklasse = getIndexFuerSpektraltyp(s.charAt(0));
			try {
				spektralklasse += (int) Double.parseDouble(s.substring(1));
			} catch (NumberFormatException e) {
				logging.error(s + ": " + e.getMessage(), e);
			}
			return spektralklasse;
		}
	}

	/**
	 *	speichert den Wertebereich eines Sterns, falls dort noch kein Wert vorhanden ist oder er ausserhalb des bereits vorhandenen Wertebereichs liegt
	 */
	private void speichereWertebereich(final int spektralklasse, final int leuchtkraftklasse, final double helligkeit) {
		// Slot 0 keeps the largest and slot 1 the smallest value seen, and -100 marks a slot that
		// is still empty.
		if (leuchtkraftklasse < 0){
			return;
		}
		// Wenn noch nichts da ist:
		if (wertebereicheLernen[spektralklasse][leuchtkraftklasse][0].doubleValue() == -100) {
			wertebereicheLernen[spektralklasse][leuchtkraftklasse][0] = Double.valueOf(helligkeit);
			// Sonst: Wenn der Wert über dem bisherigen Maximum liegt:
		} else if (helligkeit > wertebereicheLernen[spektralklasse][leuchtkraftklasse][0]){
			wertebereicheLernen[spektralklasse][leuchtkraftklasse][0] = Double.valueOf(helligkeit);
		}
		// Wenn noch nichts da ist:
		if(wertebereicheLernen[spektralklasse][leuchtkraftklasse][1].doubleValue() == -100) {
			wertebereicheLernen[spektralklasse][leuchtkraftklasse][1] = Double.valueOf(helligkeit);
			// Sonst: Wenn der Wert unter dem bisherigen Minimum liegt:
		} else if (helligkeit < wertebereicheLernen[spektralklasse][leuchtkraftklasse][1]) {
			wertebereicheLernen[spektralklasse][leuchtkraftklasse][1] =  Double.valueOf(helligkeit);
		}
	}

	/**
	 *	Diese Methode liefert den Abstand der absoluten Helligkeit für einen Stern
	 *	zum näherliegendsten Sternen im Suchraum (sterne), der in der selben
	 *	Leuchtkraftklasse liegt, wie der Stern, bzw. die Sterne, mit denen er
	 *	verglichen wird.
	 *
	 *	@param helligkeit
	 *			Absolute Helligkeit des zu untersuchenden Sterns
	 *	@param leuchtkraftklasse
	 *			Leuchtkraftklasse, aus der die Sterne im Suchraum stammen
	 */
	private double getEntfernung(final double helligkeit, final int leuchtkraftklasse, final int spektralklasse) {
		double minEntfernung = 100;
		// Alle Sterne dieser Spektralklasse überprüfen
		for (int i = 0; i < arrayMaxLaenge; i++) {
			Double stern = sterne[spektralklasse][leuchtkraftklasse][i];
			if (stern != null) {
				if (stern.doubleValue() > helligkeit) {
					double abstand = stern.doubleValue() - helligkeit;
					if (abstand < minEntfernung) {
						minEntfernung = abstand;
					}
				} else {
					double abstand = helligkeit - stern.doubleValue();
					if (abstand < minEntfernung) {
						minEntfernung = abstand;
					}
				}
			}
		}
		return minEntfernung;
	}

	/**
	 *	Liefert den String zu einem gegebenen Integer. Indes entspricht dabei der
	 *	Leuchtkraftdassen: Ia ... VII
	 *
	 *	@param index
	 *			Zahl, die ein Leuchtkraftklasse repräsentiert
	 */
	private String getLKfuerIndex(final int index) {
		String lk;
		switch (index) {
		case 0:
			lk = "Ia";
			break;
		case 1:
			lk = "Ib";
			break;
		case 2:
			lk = "II";
			break;
		case 3:
			lk = "III";
			break;
		case 4:
			lk = "IV";
			break;
		case 5:
			lk = "V";
			break;
		case 6:
			lk = "VI";
			break;
		case 7:
			lk = "VII";
			break;

		// Every index outside 0..7, including -1 from the search, maps to "unbekannt".
		default:
			lk = "unbekannt";
			break;
		}
		return lk;
	}

	/**
	 *	Anhand des ersten Zeichens des Spektraltyps wird der int des ersten
	 *	Buchstaben innerhalb des Spektraltyps zurückgeliefert
	 *	@param c
	 *	@return int
	 */
	private int getIndexFuerSpektraltyp(final char c) {
		// Letters are ten apart, so each owns ten subtype slots. Any other letter maps to 70,
		// outside the 0..69 neighbour search.
		int index = 0;
		switch (c) {
		case 'O':
			index = 0;
			break;
		case 'B':
			index = 10;
			break;
		case 'A':
			index = 20;
			break;
		case 'F':
			index = 30;
			break;
		case 'G':
			index = 40;
			break;
		case 'K':
			index = 50;
			break;
		case 'M':
			index = 60;
			break;
		default:
			index = 70;
		break;
		}

		return index;
	}
}
