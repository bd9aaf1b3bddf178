/*
 * Reads a comma-separated UTF-8 Kepler names table into one CsvDto per data row. The Kepler name
 * becomes the planet name, and KIC, KOI and alternative-name variants are added as extra planet
 * and star names. Header rows starting with "rowid" or "kepid" set four column-index fields, and
 * data rows are read through those indices, so the header must come first. Rows that fail number
 * parsing, such as a malformed KOI id, are logged and skipped.
 */
package de.elrovan.datenbank.importierer.csv.nasa;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvException;

import de.elrovan.core.Check;
import de.elrovan.datenbank.importierer.csv.base.CsvDto;
import de.elrovan.datenbank.importierer.csv.base.CsvZuDtoKonverterStrategie;
import de.elrovan.datenbank.importierer.csv.base.FileHeaderNotCompleteException;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

public final class NasaKeplerNamesCsvZuDtoKonverter implements CsvZuDtoKonverterStrategie {

	private final ILogging	logging;
	/**
	 * Each column index stays -1 until a header row sets it; validateFileHeader throws if any of
	 * the four is still -1 after a header.
	 */
	private int				spalteKic				= -1;
	private int				spalteKoi				= -1;
	private int				spalteKeplerName		= -1;
	private int				spalteAlternateName		= -1;

	public NasaKeplerNamesCsvZuDtoKonverter() {
		logging = LoggingFactory.getLoggerForClass(getClass());
	}

	/**
	 * @see de.elrovan.datenbank.importierer.csv.base.CsvZuDtoKonverterStrategie#leseDtos(File)
	 */
	@Override
	public List<CsvDto> leseDtos(final File aFile) throws IOException {
		final List<CsvDto> ergebnis = new ArrayList<>();
		final CSVParser csvParser = new CSVParserBuilder().withSeparator(',').build(); // custom CSV parser with comma separator
		try (CSVReader csvReader = new CSVReaderBuilder(Files.newBufferedReader(aFile.toPath(), StandardCharsets.UTF_8)).withCSVParser(csvParser).build()) {
			try {
				final List<String[]> zeilen = csvReader.readAll();
				for (final String[] zeile : zeilen) {
					try {
						final String spalte1Inhalt = zeile[0];
						if (spalte1Inhalt.startsWith("#")) {
							// Kommentar
						} else if (spalte1Inhalt.startsWith("rowid") || spalte1Inhalt.startsWith("kepid")) {
							erkenneSpaltenaufbau(zeile);
						} else {
							ergebnis.add(getDtoFuerZeile(zeile));
						}
					} catch (final NumberFormatException e) {
						logging.error("Zeile fehlerhaft: '" + Arrays.toString(zeile) + "'", e);
					}
				}
			} catch (final CsvException e) {
				throw new IOException(e);
			}
		}
		return ergebnis;
	}

	/**
	 * erzeugt ein DTO fuer eine Zeile der Tabelle
	 */
	private CsvDto getDtoFuerZeile(final String[] aZeile) {
		final CsvDto ergebnis = new CsvDto();
		final String planetName = aZeile[spalteKeplerName];
		ergebnis.setPlanetName(planetName);
		// The star name is the Kepler name minus its last two characters; for example, "Kepler-227
		// b" gives "Kepler-227".
		ergebnis.setSternName(planetName.substring(0, planetName.length() - 2));
		final String kicId = aZeile[spalteKic];
		if (Check.isFilled(kicId)) {
			// The planet letter is the last character of the Kepler name, so KIC id 10797460 with
			// "Kepler-227 b" adds "KIC 10797460 b" for the planet and "KIC 10797460" for the star.
			final String planetId = planetName.substring(planetName.length() - 1, planetName.length());
			ergebnis.getWeiterePlanetennamen().add("KIC " + kicId + " " + planetId); // Kepler ID, Planet-Char
			ergebnis.getWeitereSternnamen().add("KIC " + kicId);
		}
		final String koiId = aZeile[spalteKoi];
		if (Check.isFilled(koiId)) {
			// The first character of the KOI id is dropped and the rest is parsed as a double. A
			// malformed value throws NumberFormatException, which leseDtos logs before skipping
			// the row.
			final double koiNumber = Double.parseDouble(koiId.substring(1));
			String koiName = koiNumber + "";
			// Converting the double to a string loses a trailing zero, so one is restored here.
			// "K00752.10" parses to 752.1 and becomes "752.10", while "K00752.01" stays "752.01".
			if (koiName.indexOf('.') == koiName.length() - 2) {
				koiName += "0";
			}
			ergebnis.getWeiterePlanetennamen().add("KOI-" + koiName);
			// The star KOI uses the integer part, so 752.01 gives "KOI-752".
			ergebnis.getWeitereSternnamen().add("KOI-" + ((int) koiNumber));
		}
		final String alternateNanme = aZeile[spalteAlternateName];
		// An alternative name equal to the Kepler name is ignored, so that name is not stored
		// twice.
		if (Check.isFilled(alternateNanme) && !planetName.equals(alternateNanme)) {
			ergebnis.getWeiterePlanetennamen().add(alternateNanme);
			// A name ending in a space and one letter from b to i loses those two characters for
			// the star. A "KOI-" name loses its last three, so "KOI-1234.01" gives "KOI-1234". Any
			// other form only logs a warning and adds no star name.
			if (Pattern.matches(".* (b|c|d|e|f|g|h|i)", alternateNanme)) {
				ergebnis.getWeitereSternnamen().add(alternateNanme.substring(0, alternateNanme.length() - 2));
			} else if (alternateNanme.startsWith("KOI-")) {
				ergebnis.getWeitereSternnamen().add(alternateNanme.substring(0, alternateNanme.length() - 3));
			} else {
				logging.warn("aus planeten name " + alternateNanme + " konnte kein sternname ermittelt werden");
			}
		}

		ergebnis.setPlanetEntdecker(new HashSet<>());

		return ergebnis;
	}

	/**
	 * bestimmt welche der Spalten welchen Wert enthaelt
	 */
	private void erkenneSpaltenaufbau(final String[] aZeile) {
		int reihenfolge = 0;
		for (final String wert : aZeile) {
			int erkannteSpalte = -1;
			// Unknown header names are ignored, and a repeated name keeps its last position;
			// validateFileHeader then requires all four columns.
			switch (wert) {
			case "kepid":
				erkannteSpalte = 0;
				break;
			case "koi_name":
				erkannteSpalte = 1;
				break;
			case "kepler_name":
				erkannteSpalte = 2;
				break;
			case "pl_name":
				erkannteSpalte = 3;
				break;
			default:
				break;
			}
			switch (erkannteSpalte) {
			case 0:
				spalteKic = reihenfolge;
				break;
			case 1:
				spalteKoi = reihenfolge;
				break;
			case 2:
				spalteKeplerName = reihenfolge;
				break;
			case 3:
				spalteAlternateName = reihenfolge;
				break;
			default:
				break;
			}
			reihenfolge++;
		}
		validateFileHeader();
	}

	/**
	 * validate that all expected column headers have been found in the file, otherwise throw exception
	 */
	private void validateFileHeader() {
		if (spalteKic == -1) {
			throw new FileHeaderNotCompleteException("column for star KIC id not found");
		}
		if (spalteKoi == -1) {
			throw new FileHeaderNotCompleteException("column for planet KOI id not found");
		}
		if (spalteKeplerName == -1) {
			throw new FileHeaderNotCompleteException("column for planet kepler name not found");
		}
		if (spalteAlternateName == -1) {
			throw new FileHeaderNotCompleteException("column for planet alternative name not found");
		}
	}
}
