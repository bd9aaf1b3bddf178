/*
 * Appends observation places to per-country text files under conf and reads them back as display
 * lines. One add method writes "name (h°m's)" into the file of a known Land; the other writes
 * "name, country (h°m's)" into the file of Land.ANDERE. Reading returns each trimmed, non-blank
 * line that passes the comment filter.
 */
package de.elrovan.konfigurator.impl;

import com.google.common.io.Files;

import de.elrovan.datamodel.api.IKoordinate;
import de.elrovan.konfigurator.api.IBeobachtungsortkonfiguration;
import de.elrovan.konfigurator.api.Land;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementierung fuer die Konfiguration der Beobachtungsorte.
 *
 */
public final class Beobachtungsortkonfiguration implements IBeobachtungsortkonfiguration {
	
	private static final String GRAD_ZEICHEN = Character.toString('\u00B0');

	protected Beobachtungsortkonfiguration() {
		// not instantiable by public
	}
	
	@Override
	public void addNeuenBeobachtungsort(Land land, String ortsname, IKoordinate koordinate) throws IOException {
		// Places outside a known country need the country name in the entry, which only the String
		// overload writes.
		if (land.equals(Land.ANDERE)) {
			throw new IllegalArgumentException("Dafuer gibt es die andere Methode!");
		}
		String dateiPfad = "conf" + File.separator + land.getKonfigurationsdateiname();
		// Append mode keeps existing entries; the line break comes before the entry, so each entry
		// lands on its own line and the file ends without a trailing break.
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(dateiPfad), true), Charset.forName("UTF-8")))) {
			writer.newLine();
			// Seconds are a double and nothing is padded, so 14, 59, 0.0 is written as
			// (14°59'0.0).
			writer.write(ortsname + " (" + koordinate.getStunden() + GRAD_ZEICHEN + koordinate.getMinuten() + "'" + koordinate.getSekunden() + ")");
		}
	}

	@Override
	public List<String> getBeobachtungsoerterFuerLand(Land land) throws IOException {
		final String dateiPfad = "conf" + File.separator + land.getKonfigurationsdateiname();
		List<String> orte = new ArrayList<>();
		for (String zeile : Files.readLines(new File(dateiPfad), Charset.forName("UTF-8"))) {
			String getrimmt = zeile.trim();
			if (!getrimmt.isEmpty()) {
				// Kommentarzeilen ueberspringen
				if (!getrimmt.startsWith("'") && getrimmt.charAt(1) != '\'') {
					orte.add(getrimmt);
				}
			}
		}
		return orte;
	}
	
	@Override
	public void addNeuenBeobachtungsort(String landname, String ortsname, IKoordinate koordinate) throws IOException {
		final String dateiPfad = "conf" + File.separator + Land.ANDERE.getKonfigurationsdateiname();
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(dateiPfad), true), Charset.forName("UTF-8")))) {
			writer.newLine();
			writer.write(ortsname + ", " + landname + " (" + koordinate.getStunden() + GRAD_ZEICHEN + koordinate.getMinuten() + "'" + koordinate.getSekunden() + ")");
		}
	}
}
