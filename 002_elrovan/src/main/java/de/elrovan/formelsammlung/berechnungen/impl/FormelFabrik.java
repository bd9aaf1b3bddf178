/*
 * Keeps the registry of formulas, which subclass constructors fill through formel, and answers
 * IFabrik lookups from it. The registered creator checks the input values and may throw
 * NumberFormatException before any result exists, while the IFormel it returns computes only when
 * berechne runs. The static helpers give every subclass the same checks, number format and
 * ArithmeticException for a missing result.
 */
package de.elrovan.formelsammlung.berechnungen.impl;

import de.elrovan.formelsammlung.berechnungen.api.IFabrik;
import de.elrovan.formelsammlung.berechnungen.api.IFormel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleSupplier;
import java.util.function.Function;

/**
 * Grundlage der Fabriken einer Kategorie: jede Fabrik meldet ihre Formeln im Konstruktor mit
 * Schlüssel, Anzahl der Eingabewerte und Erzeuger an. Ein Erzeuger prüft die Werte (sonst
 * NumberFormatException); gerechnet wird erst in {@link IFormel#berechne(boolean)}.
 */
public abstract class FormelFabrik implements IFabrik {

	/** Die Formeln in der Reihenfolge der Anmeldung. */
	private final Map<String, Eintrag> formeln = new LinkedHashMap<>();

	/** Eine angemeldete Formel. */
	private record Eintrag(int anzahlParameter, Function<double[], IFormel> erzeuger) {
	}

	/**
	 * Meldet eine Formel an.
	 *
	 * @param schluessel Schlüssel, zugleich Sprachschlüssel des Namens
	 * @param anzahlParameter Anzahl der Eingabewerte
	 * @param erzeuger erzeugt die Formel aus den Werten w[0] bis w[7]
	 */
	protected final void formel(final String schluessel, final int anzahlParameter,
			final Function<double[], IFormel> erzeuger) {
		// A repeated key replaces the earlier entry but keeps its original place in the order.
		formeln.put(schluessel, new Eintrag(anzahlParameter, erzeuger));
	}

	/**
	 * @return die Schlüssel aller Formeln dieser Fabrik in ihrer Reihenfolge
	 */
	public List<String> getFormelSchluessel() {
		// Returns an unmodifiable copy, so callers cannot change the registry.
		return List.copyOf(formeln.keySet());
	}

	@Override
	public IFormel getFormelFuerEnum(final String key, final double w1, final double w2, final double w3,
			final double w4, final double w5, final double w6, final double w7, final double w8) {
		// The array always holds eight entries, w[0] to w[7], whatever the formula's input count
		// is.
		return eintrag(key).erzeuger().apply(new double[] {w1, w2, w3, w4, w5, w6, w7, w8});
	}

	@Override
	public int getAnzahlParameter(final String key) {
		return eintrag(key).anzahlParameter();
	}

	private Eintrag eintrag(final String key) {
		final Eintrag eintrag = formeln.get(key);
		if (eintrag == null) {
			// An unknown key fails at once and names the factory class, e.g. "Formel x gibt es in
			// OptikFabrik nicht".
			throw new IllegalArgumentException("Formel " + key + " gibt es in " + getClass().getSimpleName() + " nicht");
		}
		return eintrag;
	}

	/**
	 * @param rechnung die Rechnung
	 * @return eine Formel, deren Ergebnis die Zahl der Rechnung ist
	 */
	protected static IFormel zahl(final DoubleSupplier rechnung) {
		// The supplier runs again on every berechne call, so a calculation failure appears there
		// and not when the formula is created.
		return runden -> formatiere(rechnung.getAsDouble(), runden);
	}

	/**
	 * Schreibt eine Zahl in der Schreibweise der eingestellten Sprache, sehr große und sehr kleine
	 * Beträge mit Exponent.
	 *
	 * @param wert die Zahl
	 * @param runden true für höchstens 4, sonst höchstens 12 Nachkommastellen
	 * @return die Zahl als Text
	 * @throws ArithmeticException wenn die Zahl NaN oder unendlich ist
	 */
	protected static String formatiere(final double wert, final boolean runden) {
		// Division by zero in double arithmetic does not throw, so such cases arrive here as
		// infinity or NaN and become ArithmeticException.
		if (Double.isNaN(wert) || Double.isInfinite(wert)) {
			throw new ArithmeticException("kein Ergebnis: " + wert);
		}
		final double betrag = Math.abs(wert);
		String muster = runden ? "0.####" : "0.############";
		// Exponent form is used only for nonzero magnitudes below 0.01 or from 1e9 up. With
		// runden, 0.005 gives "5E-3", 123.456789 gives "123.4568" and 0 gives "0". The decimal
		// separator comes from the default locale.
		if (betrag != 0.0 && (betrag < 1.0e-2 || betrag >= 1.0e9)) {
			muster += "E0";
		}
		return new DecimalFormat(muster, DecimalFormatSymbols.getInstance()).format(wert);
	}

	/**
	 * @param werte Eingabewerte, die größer 0 sein müssen
	 * @throws NumberFormatException wenn ein Wert nicht größer 0 ist
	 */
	protected static void positiv(final double... werte) {
		for (final double wert : werte) {
			// The test is written as a negation so that NaN is rejected as well.
			if (!(wert > 0.0)) {
				throw new NumberFormatException("Wert muss größer 0 sein: " + wert);
			}
		}
	}

	/**
	 * @param wert Ergebnis einer Rechnung, die null liefert, wenn es keines gibt
	 * @return das Ergebnis
	 * @throws ArithmeticException wenn es kein Ergebnis gibt
	 */
	protected static double vorhanden(final Double wert) {
		if (wert == null) {
			throw new ArithmeticException("kein Ergebnis");
		}
		return wert;
	}
}
