/*
 * Checks coordinate conversion in both directions. Koordinate's text form must parse back to the
 * same hours, minutes and decimal value. KoordinatenKonverter must render right ascension and
 * declination in decimal and in hours, minutes and seconds. The I18N stub returns keys unchanged
 * and always formats numbers with two decimals, so the expected strings are fixed.
 */
package de.elrovan.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.elrovan.datamodel.api.ISimpleSprachcontainer;
import de.elrovan.datamodel.api.KoordinatenFormat;
import de.elrovan.datamodel.api.KoordinatenFormatI18n;
import de.elrovan.datamodel.impl.Koordinate;
import de.elrovan.datamodel.impl.KoordinatenKonverter;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Umrechnung der Koordinaten: Text der Konfiguration und Anzeige im Konverter.
 */
class KoordinatenTest {

	/**
	 * Sprachcontainer für den Konverter: Zahlen mit zwei Nachkommastellen, Schlüssel als Text.
	 */
	private static final ISimpleSprachcontainer I18N = new ISimpleSprachcontainer() {
		@Override
		public String getString(final String schluessel) {
			return schluessel;
		}

		@Override
		public String getString(final String schluessel, final Object... werte) {
			return schluessel;
		}

		@Override
		public String toLocalisedDouble(final Double zahl) {
			// Locale.ROOT keeps the decimal separator a dot, giving 36.00 on any machine.
			return String.format(Locale.ROOT, "%.2f", zahl);
		}
	};

	@Test
	void textDerKonfigurationWirdWiederGelesen() {
		// Includes a value between -1 and 0, where the whole-hour part is 0 and cannot carry the
		// minus sign itself.
		for (final double wert : new double[] { 12.374, -5.51, -0.5 }) {
			final Koordinate koordinate = new Koordinate(wert);
			final Koordinate gelesen = new Koordinate(koordinate.toString());
			assertEquals(koordinate.getStunden(), gelesen.getStunden());
			assertEquals(koordinate.getMinuten(), gelesen.getMinuten());
			assertEquals(wert, gelesen.toDecimal(), 1e-9);
		}
	}

	@Test
	void konverterZeigtDenDezimalwertWieder() {
		final KoordinatenKonverter konverter = new KoordinatenKonverter(I18N);
		konverter.setRa(5.51);
		konverter.setDecl(-0.5);

		// 5.51 h is 5 h plus 0.51 × 60 = 30.6 min, that is 30 min and 0.6 × 60 = 36 s.
		assertEquals("5h 30m 36.00s", konverter.toRaString(KoordinatenFormat.STUNDEN_MINUTEN_SEKUNDEN, KoordinatenFormatI18n.NORMAL));
		assertEquals("5.51h", konverter.toRaString(KoordinatenFormat.STUNDEN_DEZIMAL, KoordinatenFormatI18n.SHORT));
		// eine südliche Deklination unter einem Grad behält ihr Vorzeichen
		assertEquals("-0.50°", konverter.toDeclString(KoordinatenFormat.STUNDEN_DEZIMAL, KoordinatenFormatI18n.SHORT));
		assertEquals(-5.51, konverter.berechneStundenMinutenSekunden(new Koordinate(-5, 30, 36.0)), 1e-9);
		assertEquals("-0° 30' 0.00''", konverter.toDeclString(KoordinatenFormat.STUNDEN_MINUTEN_SEKUNDEN, KoordinatenFormatI18n.NORMAL));
		// ganze Minuten bleiben ganze Minuten
		konverter.setRa(2.05);
		// 2.05 × 60 = 123 min, so 2 h 3 m 0 s; rounding in the arithmetic must not turn this into
		// 2 m and almost 60 s.
		assertEquals("2h 3m 0.00s", konverter.toRaString(KoordinatenFormat.STUNDEN_MINUTEN_SEKUNDEN, KoordinatenFormatI18n.NORMAL));
	}

	@Test
	void negativerWertUnterEinemGradMitSekundenWirdWiederGelesen() {
		assertEquals(-0.51, new Koordinate(-0.51).toDecimal(), 1e-9);
		assertEquals(-0.51, new KoordinatenKonverter(I18N).berechneStundenMinutenSekunden(new Koordinate(-0.51)), 1e-9);
	}
}
