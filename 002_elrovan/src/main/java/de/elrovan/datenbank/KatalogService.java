/*
 * Reads conf/kataloge.txt from the working directory as UTF-8 and returns its lines trimmed, in
 * file order, skipping those Check.isFilled rejects. Splitting the comma-separated fields is left
 * to the caller.
 */
package de.elrovan.datenbank;

import de.elrovan.core.Check;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Liest die Katalogdatei: je Zeile ein Katalog im Format "abk,beschreibung[,kategorie[,beispiel]]",
 * z.B. "HD,Henry Draper Catalogue,sterne,HD 39091". Die Kategorie ist ein Name aus
 * {@link de.elrovan.datenbank.kataloge.KatalogKategorie}.
 */
public final class KatalogService {

	/** Die Katalogdatei, relativ zum Arbeitsordner */
	static final String KATALOGDATEI = "conf" + File.separator + "kataloge.txt";

	/**
	 * @return die Zeilen der Katalogdatei in ihrer Reihenfolge, ohne Leerzeilen
	 * @throws IOException wenn die Datei nicht gelesen werden kann
	 */
	public List<String> ladeKatalogDatei() throws IOException {
		final List<String> zeilen = new ArrayList<>();
		// Files.readAllLines loads the whole file at once. A missing or unreadable file reaches
		// the caller as IOException, because nothing is caught here.
		for (final String zeile : Files.readAllLines(new File(KATALOGDATEI).toPath(), StandardCharsets.UTF_8)) {
			if (Check.isFilled(zeile)) {
				zeilen.add(zeile.trim());
			}
		}
		return zeilen;
	}
}
