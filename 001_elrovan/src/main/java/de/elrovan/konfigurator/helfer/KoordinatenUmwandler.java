package de.elrovan.konfigurator.helfer;

import de.elrovan.datamodel.api.IKoordinate;
import de.elrovan.datamodel.impl.Koordinate;

/**
 * Diese Klasse hilft beim Einlesen und Schreiben der Koordinaten.
 *
 */
public final class KoordinatenUmwandler {
	
	private static final String GRAD = String.valueOf('\u00B0');
	
	private KoordinatenUmwandler() {
		// Utility Class -> kann nicht instanziert werden
	}
	
	/**
	 * Parses the legacy text "(H°M'S)". Everything before the first '(' is ignored, and the last
	 * character is dropped as the closing bracket. Example: "Ort (14°59'0.0)" gives 14, 59, 0.0.
	 */
	public static IKoordinate parseKoordinateFromOldFormat(String koordinatenText) {
		// Format: (<Stunden>°<Minuten>'<Sekunden>)
		int klammerAuf = koordinatenText.indexOf('(');
		// mögliche Zeichen: 0123456789°'
		int gradIndex = koordinatenText.indexOf(GRAD);
		int minutenIndex = koordinatenText.indexOf('\'');
		// Without a degree sign, the separator position is inferred from the distance between '('
		// and the apostrophe. This assumes exactly two minute digits. "(14x59'" has a distance of
		// 6, which means two hour digits, so the separator is '(' + 3. Whatever character stands
		// there is skipped.
		if (gradIndex == -1) {
			// ° nicht gefunden => Position des Trennzeichens aus dem Abstand bestimmen
			if (minutenIndex - klammerAuf == 6) {
				// Stundenstelle ist zweistellig
				gradIndex = klammerAuf + 3;
			} else {
				// Stundenstelle ist einstellig
				gradIndex = klammerAuf + 2;
			}
		}
		double stunden = Double.valueOf(koordinatenText.substring(klammerAuf + 1, gradIndex));
		double minuten = Double.valueOf(koordinatenText.substring(gradIndex + 1, minutenIndex));
		double sekunden = Double.valueOf(koordinatenText.substring(minutenIndex + 1, koordinatenText.length() - 1));
		// Hours and minutes are truncated toward zero, so "14.7" becomes 14. Seconds keep their
		// fraction.
		return new Koordinate((int) stunden, (int) minuten, sekunden);
	}
	
	/**
	 * Erstellt eine Koordinate. 
	 * Das Format des Strings ist: {@code <Stunden>:<Minuten>:<Sekunden>}
	 * 
	 * @param koordinatenText String, der aus drei Werten besteht, die durch ':' getrennt sind.
	 * @return Einen Koordinatenobjekt, das den Text enthaelt.
	 */
	public static IKoordinate parseKoordinate(String koordinatenText) {
		// split drops trailing empty parts, so "14:59:" yields two parts and is rejected. parseInt
		// makes a decimal hour or minute such as "14.5" throw NumberFormatException.
		String[] teile = koordinatenText.split(":");
		if (teile.length != 3) {
			throw new IllegalArgumentException();
		}
		int stunden = Integer.parseInt(teile[0]);
		int minuten = Integer.parseInt(teile[1]);
		double sekunden = Double.parseDouble(teile[2]);
		return new Koordinate(stunden, minuten, sekunden);
	}
	
	/**
	 * Erstellt aus einer Koordinate einen String. 
	 * Das Format des Strings ist: {@code <Stunden>:<Minuten>:<Sekunden>}
	 * 
	 * @param koordinate Koordinate, die als String zurückgegeben werden soll
	 * @return String, der das beschriebene Format besitzt
	 */
	public static String toString(IKoordinate koordinate) {
		StringBuilder builder = new StringBuilder(7);
		builder.append(Integer.toString(koordinate.getStunden()));
		builder.append(":");
		builder.append(Integer.toString(koordinate.getMinuten()));
		builder.append(":");
		builder.append(Double.toString(koordinate.getSekunden()));
		return builder.toString();
	}
	
	/**
	 * Erstellt aus der Koordinate einen String mit dem Format des alten Konfigurationsauszuges.
	 * Das Format des Strings ist: {@code <Stunden>°<Minuten>'<Sekunden>}
	 * 
	 * @param koordinate Koordinate, die als String zurückgegeben werden soll
	 * @return String, der das beschriebene Format besitzt
	 */
	public static String toStringOldFormat(IKoordinate koordinate) {
		// Each field is zero-padded to at least two characters, and seconds are truncated to an
		// integer. (14, 5, 3.9) gives "14°05'03". No brackets are added. Padding checks text
		// length, so a negative value such as -5 stays "-5".
		StringBuilder builder = new StringBuilder();
		String stundenText = Integer.toString(koordinate.getStunden());
		if (stundenText.length() == 1) {
			stundenText = "0" + stundenText;
		}
		builder.append(stundenText);
		builder.append(GRAD);
		String minutenText = Integer.toString(koordinate.getMinuten());
		if (minutenText.length() == 1) {
			minutenText = "0" + minutenText;
		}
		builder.append(minutenText);
		builder.append("'");
		String sekundenText = Integer.toString((int) koordinate.getSekunden());
		if (sekundenText.length() == 1) {
			sekundenText = "0" + sekundenText;
		}
		builder.append(sekundenText);
		return builder.toString();
	}
}
