/*
 * Sends an ADQL query to the Gaia archive's synchronous TAP endpoint and reads the CSV answer as
 * rows. The first line becomes the column names, and each later line becomes an ordered map from
 * column name to cell. zahl turns a cell into a number or null, and teileCsvZeile splits one line
 * while respecting quoted fields.
 */
package de.elrovan.datenbank.gaia;

import de.elrovan.datenbank.vizier.UrlQueryUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Synchrone ADQL-Abfrage am TAP-Dienst des Gaia-Archivs (ESA) mit Antwort als CSV.
 */
public final class GaiaArchivAbfrage {

	private static final String TAP_URL = "https://gea.esac.esa.int/tap-server/tap/sync?REQUEST=doQuery&LANG=ADQL&FORMAT=csv&QUERY=";

	private GaiaArchivAbfrage() {
		// Hilfsklasse
	}

	/**
	 * @param adql die Abfrage
	 * @param timeoutInMs Verbindungs- und Lese-Timeout
	 * @return die Zeilen als Spaltenname auf Wert (leere Zellen als leerer Text)
	 * @throws IOException bei Netzwerkfehlern oder HTTP-Fehlern
	 */
	public static List<Map<String, String>> abfrage(final String adql, final int timeoutInMs) throws IOException {
		// URLEncoder uses form encoding, which turns spaces into '+', so those are rewritten as
		// %20: "SELECT x" becomes "SELECT%20x". A literal '+' in the query is already encoded as
		// %2B and is not affected.
		final List<String> zeilen = UrlQueryUtil.getListResponseFromUrlQuery(
				TAP_URL + URLEncoder.encode(adql, StandardCharsets.UTF_8).replace("+", "%20"), timeoutInMs);
		final List<Map<String, String>> ergebnis = new ArrayList<>();
		if (zeilen.isEmpty()) {
			return ergebnis;
		}
		final List<String> kopf = teileCsvZeile(zeilen.get(0));
		// Blank lines are skipped. A short row is padded with empty text for its missing columns,
		// and cells beyond the header are dropped; if a header name repeats, the later cell wins.
		for (final String zeile : zeilen.subList(1, zeilen.size())) {
			if (zeile.isBlank()) {
				continue;
			}
			final List<String> werte = teileCsvZeile(zeile);
			final Map<String, String> eintrag = new LinkedHashMap<>();
			for (int i = 0; i < kopf.size(); i++) {
				eintrag.put(kopf.get(i), i < werte.size() ? werte.get(i) : "");
			}
			ergebnis.add(eintrag);
		}
		return ergebnis;
	}

	/**
	 * @param wert Zellwert
	 * @return die Zahl oder null bei leerem oder nicht lesbarem Wert
	 */
	public static Double zahl(final String wert) {
		// "null" and "nan" are caught in any letter case before parsing, so both become null
		// instead of a number or an error.
		if (wert == null || wert.isBlank() || wert.equalsIgnoreCase("null") || wert.equalsIgnoreCase("nan")) {
			return null;
		}
		try {
			return Double.valueOf(wert.trim());
		} catch (final NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Teilt eine CSV-Zeile am Komma; Werte in Anführungszeichen dürfen Kommas und verdoppelte
	 * Anführungszeichen enthalten.
	 */
	static List<String> teileCsvZeile(final String zeile) {
		final List<String> werte = new ArrayList<>();
		final StringBuilder wert = new StringBuilder();
		boolean inZitat = false;
		// Trace of a,"b,c","""" gives a, then b,c, then a single quote character. Outside quotes a
		// comma ends the cell, and inside quotes a doubled quote becomes one quote. A quote in the
		// middle of an unquoted cell also toggles quote mode, and an unclosed quote takes the rest
		// of the line.
		for (int i = 0; i < zeile.length(); i++) {
			final char c = zeile.charAt(i);
			if (inZitat) {
				if (c == '"' && i + 1 < zeile.length() && zeile.charAt(i + 1) == '"') {
					wert.append('"');
					i++;
				} else if (c == '"') {
					inZitat = false;
				} else {
					wert.append(c);
				}
			} else if (c == '"') {
				inZitat = true;
			} else if (c == ',') {
				werte.add(wert.toString().trim());
				wert.setLength(0);
			} else {
				wert.append(c);
			}
		}
		// The last cell is always added, so an empty line gives one empty cell and a trailing
		// comma gives a trailing empty cell. Cells are trimmed, including spaces just inside
		// quotes.
		werte.add(wert.toString().trim());
		return werte;
	}
}
