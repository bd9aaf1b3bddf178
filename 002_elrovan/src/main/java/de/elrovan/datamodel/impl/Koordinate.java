/*
 * Holds a sky coordinate as whole hours or degrees, whole minutes and decimal seconds, built from
 * three numbers, a decimal value or colon-separated text. The fields never change after
 * construction. toDecimal turns them back into a decimal value, and toString produces the text
 * that the string constructor reads.
 */
package de.elrovan.datamodel.impl;

import de.elrovan.datamodel.api.IKoordinate;

/**
 * Eine Koordinate aus Stunden (bzw. Grad), Minuten und Sekunden. Das Vorzeichen steht am ersten
 * Feld, das nicht null ist: -5.51 = -5h 30m 36s, -0.5 = 0h -30m 0s. So ergibt
 * KoordinatenKonverter.berechneStundenMinutenSekunden wieder den Dezimalwert.
 */
public final class Koordinate implements IKoordinate {

	private static final String TRENNZEICHEN = ":";

	private final int stunden;
	private final int minuten;
	private final double sekunden;

	/**
	 * Konstruktor.
	 *
	 * @param stunden Stunden bzw. Grad
	 * @param minuten Minuten
	 * @param sekunden Sekunden
	 */
	public Koordinate(final int stunden, final int minuten, final double sekunden) {
		this.stunden = stunden;
		this.minuten = minuten;
		this.sekunden = sekunden;
	}

	/**
	 * Erzeugt die Koordinate aus einem Dezimalwert, z.B. 5.51 = 5h 30m 36s.
	 *
	 * @param dezimal Stunden bzw. Grad als Dezimalzahl
	 */
	public Koordinate(final double dezimal) {
		// Works on the absolute value and truncates to whole units. 5.51 gives 19836 s, so h = 5,
		// m = 30, and s is the remainder of about 36; floating-point rounding can leave s slightly
		// below 36.
		final double betragInSekunden = Math.abs(dezimal) * 3600.0;
		final int h = (int) (betragInSekunden / 3600.0);
		final int m = (int) ((betragInSekunden - h * 3600.0) / 60.0);
		final double s = betragInSekunden - h * 3600.0 - m * 60.0;
		// The sign is applied only after splitting: -0.5 becomes 0, -30, 0.0, and -0.01 becomes 0,
		// 0 and about -36.
		if (dezimal < 0) {
			// Vorzeichen an das erste Feld, das nicht null ist
			if (h != 0) {
				this.stunden = -h;
				this.minuten = m;
				this.sekunden = s;
			} else if (m != 0) {
				this.stunden = 0;
				this.minuten = -m;
				this.sekunden = s;
			} else {
				this.stunden = 0;
				this.minuten = 0;
				this.sekunden = -s;
			}
		} else {
			this.stunden = h;
			this.minuten = m;
			this.sekunden = s;
		}
	}

	/**
	 * Liest eine Koordinate im Format von {@link #toString()}: {@code <Stunden>:<Minuten>:<Sekunden>}.
	 *
	 * @param text z.B. "12:22:26.0"
	 * @throws IllegalArgumentException wenn der Text nicht aus drei Zahlen besteht (auch bei null)
	 */
	public Koordinate(final String text) {
		if (text == null) {
			throw new IllegalArgumentException("Koordinate fehlt");
		}
		// split drops trailing empty parts, so "12:22:" yields only two parts and is rejected.
		// Spaces around each part are trimmed before parsing.
		final String[] teile = text.trim().split(TRENNZEICHEN);
		if (teile.length != 3) {
			throw new IllegalArgumentException("Koordinate '" + text + "' hat nicht das Format Stunden:Minuten:Sekunden");
		}
		// NumberFormatException ist eine IllegalArgumentException
		this.stunden = Integer.parseInt(teile[0].trim());
		this.minuten = Integer.parseInt(teile[1].trim());
		this.sekunden = Double.parseDouble(teile[2].trim());
	}

	@Override
	public int getStunden() {
		return stunden;
	}

	@Override
	public int getMinuten() {
		return minuten;
	}

	@Override
	public double getSekunden() {
		return sekunden;
	}

	@Override
	public double toDecimal() {
		// wie KoordinatenKonverter: das Vorzeichen der Stunden (bei null Stunden das der Minuten) gilt für den ganzen Wert
		if (stunden >= 0) {
			// With zero hours, negative minutes also negate the seconds, so 0, -30, 15 gives -0.5
			// - 15/3600. With zero hours and zero minutes, the seconds carry their own sign.
			return stunden + minuten / 60.0 + (stunden == 0 && minuten < 0 ? -sekunden : sekunden) / 3600.0;
		} else {
			// For negative hours, minutes and seconds are stored as positive values and added to
			// the absolute hours before negating. So -5, 30, 36 gives -5.51.
			return -(-stunden + minuten / 60.0 + sekunden / 3600.0);
		}
	}

	/**
	 * @return {@code <Stunden>:<Minuten>:<Sekunden>}, z.B. "12:22:26.0"; lesbar mit
	 *         {@link #Koordinate(String)}
	 */
	@Override
	public String toString() {
		// Seconds are written with Double.toString, for example 26.0, which the string constructor
		// parses back.
		return stunden + TRENNZEICHEN + minuten + TRENNZEICHEN + sekunden;
	}
}
