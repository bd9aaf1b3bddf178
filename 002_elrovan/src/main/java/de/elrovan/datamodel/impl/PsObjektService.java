/*
 * Fills in missing values of an object from known ones and, separately, wraps a list of names into
 * lines that fit a pixel width. starteBerechnung changes the passed object in place through its
 * setters. It only touches values that are unknown, and each formula is guarded by the category
 * and by the inputs it needs. The debug flag from the constructor decides whether each computed
 * value is logged. The line wrapping is static and uses no instance state.
 */
package de.elrovan.datamodel.impl;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.formeln.SternHelligkeitUtil;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Berechnet fehlende Werte eines Elrovan Objekts aus den bekannten Werten.
 */
public final class PsObjektService {

	/**
	 * Geschätzte mittlere Zeichenbreite in Pixeln für den Umbruch der Namensliste.
	 */
	private static final int ZEICHENBREITE_PIXEL = 7;

	private static final String TRENNER = ", ";

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	private final boolean debug;

	/**
	 * Konstruktor.
	 *
	 * @param debug true, um jede berechnete Größe zu protokollieren
	 */
	public PsObjektService(final boolean debug) {
		this.debug = debug;
	}

	/**
	 * Berechnet fehlende Werte; bekannte Werte bleiben unverändert.
	 * <ul>
	 * <li>Monde: Umlaufgeschwindigkeit (km/s) aus Entfernung (km) und Umlaufszeit (Tage)</li>
	 * <li>Sterne: absolute Helligkeit aus scheinbarer Helligkeit und Entfernung (Lichtjahre)</li>
	 * </ul>
	 *
	 * @param objekt das zu ergänzende Objekt
	 */
	public void starteBerechnung(final IElrovanObjekt objekt) {
		final ObjektKategorie kategorie = objekt.getCategory();

		if (ObjektKategorie.MONDE.equals(kategorie) && objekt.isGeschwindigkeitUnbekannt()
				&& !objekt.isEntfernungUnbekannt() && !objekt.isUmlaufszeitUnbekannt() && objekt.getUmlaufszeit() > 0.0) {
			// Kreisbahn: v = 2 pi a / T
			final double geschwindigkeit = 2.0 * Math.PI * objekt.getEntfernung() / (objekt.getUmlaufszeit() * 86400.0);
			objekt.setGeschwindigkeit(geschwindigkeit);
			protokolliere(objekt, "Geschwindigkeit", geschwindigkeit);
		}

		// A positive distance is required, so an object at distance 0 keeps its unknown absolute
		// magnitude.
		if (ObjektKategorie.STERNE.equals(kategorie) && objekt.isAbsoluteHelligkeitUnbekannt()
				&& !objekt.isScheinbareHelligkeitUnbekannt() && !objekt.isEntfernungUnbekannt() && objekt.getEntfernung() > 0.0) {
			final double absoluteHelligkeit = SternHelligkeitUtil.berechneAbsoluteHelligkeit(objekt.getEntfernung(),
					objekt.getScheinbareHelligkeit());
			objekt.setAbsoluteHelligkeit(absoluteHelligkeit);
			protokolliere(objekt, "absolute Helligkeit", absoluteHelligkeit);
		}
	}

	private void protokolliere(final IElrovanObjekt objekt, final String groesse, final double wert) {
		if (debug) {
			logger.debug(objekt.getObjektNamen() + ": " + groesse + " berechnet = " + wert);
		}
	}

	/**
	 * Verteilt die Namen so auf Zeilen, dass jede Zeile in die gegebene Breite passt. Die Namen einer
	 * Zeile werden mit ", " getrennt; ein Name, der allein zu lang ist, steht allein in seiner Zeile.
	 *
	 * @param breiteInPixel Breite des Textbereichs
	 * @param namen die Namen
	 * @return die Zeilen
	 */
	public static List<String> getWirdUmkreistVonNamen(final int breiteInPixel, final List<String> namen) {
		// At 7 pixels per character, a width of 70 allows 10 characters. The minimum of 1 keeps a
		// tiny or zero width from producing a limit of 0.
		final int maxZeichen = Math.max(1, breiteInPixel / ZEICHENBREITE_PIXEL);
		final List<String> zeilen = new ArrayList<>();
		StringBuilder zeile = new StringBuilder();
		for (final String name : namen) {
			// A new line starts only when the current one is not empty, so an overlong name ends
			// up alone on its line. With width 70, "Io", "Europa" and "Ganymed" give "Io, Europa"
			// (2 + 2 + 6 = 10 fits) and "Ganymed" (10 + 2 + 7 > 10). Names must not be null.
			if (zeile.length() > 0 && zeile.length() + TRENNER.length() + name.length() > maxZeichen) {
				zeilen.add(zeile.toString());
				zeile = new StringBuilder();
			}
			if (zeile.length() > 0) {
				zeile.append(TRENNER);
			}
			zeile.append(name);
		}
		// Adds the last line; an empty name list yields an empty result.
		if (zeile.length() > 0) {
			zeilen.add(zeile.toString());
		}
		return zeilen;
	}
}
