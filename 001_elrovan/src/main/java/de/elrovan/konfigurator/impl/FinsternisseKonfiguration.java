/*
 * Reads a list of eclipses from a UTF-8 file and keeps, separately for lunar and solar eclipses,
 * the text of the first entry dated today or later, in German or English as chosen at
 * construction. lesen() must run before the getters, which return null until then or when no entry
 * qualifies.
 */
package de.elrovan.konfigurator.impl;

import com.google.common.io.Files;

import de.elrovan.konfigurator.api.IFinsternisseKonfiguration;
import de.elrovan.konfigurator.api.IMindestKonfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Liest die Finsternisse aus der Datei aus und bietet die Daten der naechsten Mondfinsternis und der naechsten Sonnenfinsternis.
 */
public final class FinsternisseKonfiguration implements IMindestKonfiguration, IFinsternisseKonfiguration {
	
	private static final String NOT_SUPPORTED_YET = "Not supported yet.";
	private final File finsternisseConfig;
	/**
	 * The calendar is created with the object, so "today" is the date of construction, not of the
	 * lesen() call.
	 */
	private final GregorianCalendar gregorianCalendar = new GregorianCalendar();
	private final boolean spracheDeutsch;
	private String naechsteMondfinsternis;
	private String naechsteSonnenfinsternis;
	
	public FinsternisseKonfiguration(File finsternisseConfig, boolean spracheDeutsch) {
		this.spracheDeutsch = spracheDeutsch;
		this.finsternisseConfig = finsternisseConfig;
	}
	
	@Override
	public void lesen() throws IOException {
		// Zeilenformat: <m|s>:<deutsch>:<deutsch>:<englisch>:<englisch>
		boolean mondGefunden = false;
		boolean sonnenGefunden = false;
		for (String zeile: Files.readLines(finsternisseConfig, Charset.forName("UTF-8"))) {
			// Each language's text itself contains one ':', so it is split into two parts here and
			// rejoined.
			String[] teile = zeile.split(":");
			String finsternisText = teile[1] + ":" + teile[2]; // deutsch
			if (!spracheDeutsch) {
				finsternisText = teile[3] + ":" + teile[4]; // englisch
			}
			// The date always comes from the first German part, even for English output; its first
			// ten characters are read as DD.MM.YYYY.
			String datumText = teile[1].substring(0, 10);
			if ("m".equals(teile[0])) {
				// Only the first qualifying line per type is kept, so file order decides which
				// eclipse counts as next; any type other than "m" counts as solar.
				if (!mondGefunden && vergleicheDatum(datumText)) {
					naechsteMondfinsternis = finsternisText;
					mondGefunden = true;
				}
			} else if (!sonnenGefunden && vergleicheDatum(datumText)) {
				naechsteSonnenfinsternis = finsternisText;
				sonnenGefunden = true;
			}
		}
	}
	
	private boolean vergleicheDatum(String datumText) {
		int tag = Integer.parseInt(datumText.substring(0, 2));
		int heutigerTag = gregorianCalendar.get(Calendar.DATE);
		int monat = Integer.parseInt(datumText.substring(3, 5));
		// +1 because Calendar months are zero-based while the file uses 01 to 12.
		int heutigerMonat = gregorianCalendar.get(Calendar.MONTH) + 1;
		int jahr = Integer.parseInt(datumText.substring(6, 10));
		int heutigesJahr = gregorianCalendar.get(Calendar.YEAR);
		// A later year always qualifies and an earlier one never does; within the same year, today
		// itself qualifies because tag >= heutigerTag.
		if (jahr > heutigesJahr) {
			return true;
		} else if (jahr == heutigesJahr) {
			return monatOderTagGleichOderNachher(monat, heutigerMonat, tag, heutigerTag);
		} else {
			return false;
		}
	}

	private boolean monatOderTagGleichOderNachher(int monat, int heutigerMonat, int tag, int heutigerTag) {
		return (monat > heutigerMonat || (monat == heutigerMonat && tag >= heutigerTag));
	}
	
	/**
	 * Funktion nicht implementiert
	 */
	@Override
	public void schreiben() throws IOException {
		throw new UnsupportedOperationException(NOT_SUPPORTED_YET);
	}
	
	@Override
	public String getNaechsteMondfinsternis() {
		return naechsteMondfinsternis;
	}
	
	@Override
	public String getNaechsteSonnenfinsternis() {
		return naechsteSonnenfinsternis;
	}
	
	/**
	 * Nicht implementiert.
	 */
	@Override
	public void ladeStandardKonfiguration() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_YET);
	}
}
